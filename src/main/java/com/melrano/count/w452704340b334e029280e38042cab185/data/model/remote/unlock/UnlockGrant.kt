package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock

/** A granted unlock: the operation the server recorded and the resource it opens. */
data class UnlockGrant(val operationId: String, val resourceId: String)
