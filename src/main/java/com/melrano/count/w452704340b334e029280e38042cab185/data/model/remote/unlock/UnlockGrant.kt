package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock

/** What an unlock grants: the operation that paid for it and the resource unlocked. */
data class UnlockGrant(val operationId: String, val resourceId: String?)
