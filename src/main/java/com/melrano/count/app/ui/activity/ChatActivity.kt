package com.melrano.count.app.ui.activity

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** The chat the ranking grid opens (aiAdConfigId); plain until its own screen joins. */
class ChatActivity : PlainActivity() {
    override val screenTitle = "聊天"
}
