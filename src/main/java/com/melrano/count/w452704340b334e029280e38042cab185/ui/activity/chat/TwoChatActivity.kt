package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** The two-role scene chat (SceneData); plain until its own screen joins. */
class TwoChatActivity : PlainActivity() {
    override val screenTitle = "双人场景"
}
