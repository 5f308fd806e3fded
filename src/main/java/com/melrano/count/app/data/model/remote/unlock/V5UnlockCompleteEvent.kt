package com.melrano.count.app.data.model.remote.unlock

/** The answer to an unlock completion, tagged like [V5UnlockEvent]. */
data class V5UnlockCompleteEvent(val requestId: String?, val businessCode: String, val data: V5UnlockData?)
