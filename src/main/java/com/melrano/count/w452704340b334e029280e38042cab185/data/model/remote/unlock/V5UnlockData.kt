package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock

/** A V5 unlock's state: granted (unlocked, with its operation), or the ways it can be unlocked. */
data class V5UnlockData(
    val unlocked: Boolean = false,
    val operationId: String? = null,
    val resourceId: String? = null,
    val options: List<V5UnlockOptionData>? = null
)
