package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system

/** The ad account and its placements. */
data class AdConfigData(
    val id: String? = null,
    val appId: String? = null,
    val splashAdId: String? = null,
    val bannerAdId: String? = null,
    val insertAdId: String? = null,
    val rewardAdId: String? = null,
    val nativeAdId: String? = null
)
