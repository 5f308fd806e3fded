package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

/** The membership page. */
class VipNewActivity : PlainActivity() {
    override val screenTitle = "开通会员"
}
