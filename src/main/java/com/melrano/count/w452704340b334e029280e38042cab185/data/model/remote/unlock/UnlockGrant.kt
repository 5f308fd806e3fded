package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock

/** What a granted V5 unlock gives the action it unlocked. */
class UnlockGrant(val operationId: String, val resourceId: String?)
