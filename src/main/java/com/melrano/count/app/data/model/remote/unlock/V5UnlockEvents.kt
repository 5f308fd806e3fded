package com.melrano.count.app.data.model.remote.unlock

/** The server's answer to an unlock query: granted already, or the ways to unlock. */
class V5UnlockEvent(
    val requestId: String? = null,
    val granted: Boolean = false,
    val operationId: String? = null,
    val resourceId: String? = null,
    val adCount: Int = 0,
    val coinCost: Int = 0,
    /** The business code asked about, as the server echoes it. */
    val businessCode: String? = null,
)

/** The server's answer to an unlock by ad or coins. */
class V5UnlockCompleteEvent(
    val requestId: String? = null,
    val success: Boolean = false,
    val operationId: String? = null,
    val resourceId: String? = null,
)
