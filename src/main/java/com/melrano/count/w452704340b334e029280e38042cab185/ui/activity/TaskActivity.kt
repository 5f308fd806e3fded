package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

/** The heart tasks. */
class TaskActivity : PlainActivity() {
    override val screenTitle = "心动任务"
}
