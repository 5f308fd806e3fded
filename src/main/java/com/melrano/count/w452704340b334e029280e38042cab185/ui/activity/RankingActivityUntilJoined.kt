package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

// RankingActivity.kt (the first commit's) joins with the ranking issue; until then the chat opens this.
/** The rankings. */
class RankingActivity : PlainActivity() {
    override val screenTitle = "排行榜"
}
