package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

// ChangeNameActivity.kt (the first commit's) joins with the role-centre issue; until then the chat opens this.
/** The exclusive name the role calls the user. */
class ChangeNameActivity : PlainActivity() {
    override val screenTitle = "专属称呼"
}
