package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** A role's centre; plain until its own screen joins. It tells the role lists which role was deleted. */
class RoleCenterActivity : PlainActivity() {
    override val screenTitle = "角色中心"

    companion object {
        private var deletedRoleId: String? = null

        /** The id of the role deleted here since the last call, once. */
        fun consumeDeletedRoleId(): String? = deletedRoleId.also { deletedRoleId = null }
    }
}
