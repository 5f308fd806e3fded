package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/**
 * The chat screen the message, create and search lists open (aiAdConfigId); plain until
 * MainChatActivity.kt (the chat issue) joins, which replaces this file.
 */
class MainChatActivity : PlainActivity() {
    override val screenTitle = "聊天"
}
