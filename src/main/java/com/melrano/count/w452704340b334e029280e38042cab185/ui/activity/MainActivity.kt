package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

/** The home screen. */
class MainActivity : PlainActivity() {
    override val screenTitle = "首页"
}
