package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import android.content.Context
import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** The harem's palace of a role. */
class HaremGameListActivity : PlainActivity() {
    override val screenTitle = "后宫"

    companion object {
        fun start(context: Context, roleId: Int, aiName: String?, avatar: String?) {
            context.startActivity(
                Intent(context, HaremGameListActivity::class.java)
                    .putExtra("roleId", roleId).putExtra("aiName", aiName).putExtra("avatar", avatar)
            )
        }
    }
}
