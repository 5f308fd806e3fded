/*
 * A plain screen for the moments that adds nothing to PlainActivity except its title text.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** The moments the messages tab opens; plain until its own screen joins. */
class FriendActivity : PlainActivity() {
    override val screenTitle = "朋友圈"
}
