package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ad.AdData

/** Everything the app loads at start: the system settings and the front-ad page's settings. */
data class AllConfigData(
    val sys: SystemInfoData? = null,
    val advertisement: AdData? = null
)
