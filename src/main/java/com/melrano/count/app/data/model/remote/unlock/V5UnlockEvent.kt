package com.melrano.count.app.data.model.remote.unlock

/** The answer to an unlock query, tagged with the query's request id and business code. */
data class V5UnlockEvent(val requestId: String?, val businessCode: String, val data: V5UnlockData?)

/** Whether the resource is unlocked, and the operation that unlocked it or will. */
data class V5UnlockData(
    val unlocked: Boolean? = null,
    val operationId: String? = null,
    val resourceId: String? = null,
)
