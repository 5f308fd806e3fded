/*
 * Forwards the chat-mode read and the guide-shown mark to ChatRepository, and reads the
 * first-charge display through a fresh MineRepository's call.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

/** The account's chat mode and the VIP guide of the chat (VestChatModeManager). */
class VestRepository {
    private val chat by lazy { ChatRepository() }

    suspend fun chatModeGet() = chat.vestChatModeGet()
    suspend fun chatModeMarkGuideShown() = chat.vestChatModeMarkGuideShown()

    suspend fun firstChargeDisplay() = MineRepository().let { it.call { it.api.firstChargeDisplay() } }
}
