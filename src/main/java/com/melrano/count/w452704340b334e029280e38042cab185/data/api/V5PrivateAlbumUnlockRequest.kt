package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** One picture of the private album, unlocked by the V5 grant's operation id. */
data class V5PrivateAlbumUnlockRequest(val aiId: Int, val albumId: String?, val operationId: String)
