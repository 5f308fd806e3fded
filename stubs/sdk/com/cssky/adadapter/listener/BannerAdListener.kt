// Stand-in for the cssky ad SDK: callbacks of a banner ad.
package com.cssky.adadapter.listener

import com.cssky.adadapter.model.AdEcpmInfo

interface BannerAdListener {
    fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?)
    fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?)
    fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?)
}
