/*
 * Holds the system settings: the ad placements and the front-ad flag.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system

data class SystemInfoData(
    val ad: AdConfigData? = null,
    /** Whether users are sent through the front-ad page. */
    val isShowFrontAd: Boolean? = null
)
