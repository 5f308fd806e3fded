package com.melrano.count.app.data.model.remote.unlock

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockData

/** The answer to an unlock completion (V5UnlockHost.unlockComplete), tagged with the request it answers. */
data class V5UnlockCompleteEvent(val requestId: String?, val businessCode: String, val data: V5UnlockData?)
