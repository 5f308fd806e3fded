package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

/** A screen the announcements open; plain until its own screen joins. */
class InviteActivity : PlainActivity() {
    override val screenTitle = "邀请好友"
}
