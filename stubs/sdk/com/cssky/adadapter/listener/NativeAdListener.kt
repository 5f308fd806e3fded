// Stand-in for the cssky ad SDK: callbacks of a native (feed) ad.
package com.cssky.adadapter.listener

import com.cssky.adadapter.model.AdEcpmInfo

interface NativeAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?)
    fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?)
    fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?)
    fun onLoadFail(errMsg: String)
}
