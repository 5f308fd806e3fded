package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

/** A web page: the "title" extra as its title, the "url" under it. */
class WebActivity : PlainActivity() {
    override val screenTitle get() = intent.getStringExtra("title") ?: "网页"
}
