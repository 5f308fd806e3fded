package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** The role's centre: its info, album and moments. */
class RoleCenterActivity : PlainActivity() {
    override val screenTitle = "角色主页"
}
