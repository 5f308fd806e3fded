package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** A photo together with the role. */
class GroupPhotoActivity : PlainActivity() {
    override val screenTitle = "合照"
}
