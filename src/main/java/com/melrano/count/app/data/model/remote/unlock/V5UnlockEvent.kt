package com.melrano.count.app.data.model.remote.unlock

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockData

/** The answer to an unlock query (V5UnlockHost.unlockQuery), tagged with the request it answers. */
data class V5UnlockEvent(val requestId: String?, val businessCode: String, val data: V5UnlockData?)
