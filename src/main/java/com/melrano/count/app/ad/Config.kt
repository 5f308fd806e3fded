/*
 * Placement ids live only in memory: all are null until setAdConfig copies them, and each call
 * replaces all six, nulls included, so AdShowManager always uses the last copy.
 */
package com.melrano.count.app.ad

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.AdConfigData

/** The ad placements from the configuration the server sends. */
object Config {
    var appId: String? = null
    var splashAdId: String? = null
    var bannerAdId: String? = null
    var insertAdId: String? = null
    var rewardAdId: String? = null
    var nativeAdId: String? = null

    fun setAdConfig(ad: AdConfigData) {
        appId = ad.appId
        splashAdId = ad.splashAdId
        bannerAdId = ad.bannerAdId
        insertAdId = ad.insertAdId
        rewardAdId = ad.rewardAdId
        nativeAdId = ad.nativeAdId
    }
}
