package com.melrano.count.app.ui.activity.harem

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

class HaremDungeonChatActivity : PlainActivity() {
    override val screenTitle = "副本剧情"
}
