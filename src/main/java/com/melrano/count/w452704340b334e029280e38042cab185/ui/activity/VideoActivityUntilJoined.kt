package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

// VideoActivity.kt (the first commit's) joins with the classroom issue; until then the mine tab opens this.
/** The classroom's tutorial videos. */
class VideoActivity : PlainActivity() {
    override val screenTitle = "新手课堂"
}
