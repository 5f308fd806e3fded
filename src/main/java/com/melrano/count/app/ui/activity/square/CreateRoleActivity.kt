/*
 * A PlainActivity screen for creating a role that differs only in its title.
 */
package com.melrano.count.app.ui.activity.square

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** Creating an own role. */
class CreateRoleActivity : PlainActivity() {
    override val screenTitle = "创建角色"
}
