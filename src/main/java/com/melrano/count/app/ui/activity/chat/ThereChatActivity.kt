package com.melrano.count.app.ui.activity.chat

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** The three-role scene chat (SceneData); plain until its own screen joins. */
class ThereChatActivity : PlainActivity() {
    override val screenTitle = "三人场景"
}
