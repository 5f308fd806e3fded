// Stand-in for the cssky ad SDK: the info record an ad callback carries (ids, type, placement, network, eCPM).
package com.cssky.adadapter.model

class AdEcpmInfo {
    var adUniqueId: String? = null
    var requestId: String? = null
    var adType: String? = null
    var placementId: String? = null
    var adNetworkId: String? = null
    var ecpm: String? = null

    override fun toString(): String =
        "AdEcpmInfo(adUniqueId=$adUniqueId, requestId=$requestId, adType=$adType, " +
            "placementId=$placementId, adNetworkId=$adNetworkId, ecpm=$ecpm)"
}
