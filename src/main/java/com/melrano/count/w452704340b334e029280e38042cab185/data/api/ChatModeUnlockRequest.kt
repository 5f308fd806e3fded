/*
 * Request body to unlock a role's chat mode; null fields are left out.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class ChatModeUnlockRequest(val aiId: Int, val adId: String? = null, val mode: Int? = null, val unlockType: Int? = null)
