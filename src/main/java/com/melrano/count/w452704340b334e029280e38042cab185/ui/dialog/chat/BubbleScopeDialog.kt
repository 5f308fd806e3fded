/*
 * Asks for the scope in a plain dialog. Either button dismisses and then passes "ROLE" or "ALL" to
 * the lambda from setOnConfirm.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** Where a bubble is worn: in this role's chat, or in all chats. */
class BubbleScopeDialog(context: Context) : PlainDialog(context) {
    private var onConfirm: ((String) -> Unit)? = null

    init {
        text("装扮范围", 18f)
        button("仅当前角色") { dismiss(); onConfirm?.invoke("ROLE") }
        button("全部角色") { dismiss(); onConfirm?.invoke("ALL") }
    }

    fun setOnConfirm(listener: (String) -> Unit) {
        onConfirm = listener
    }
}
