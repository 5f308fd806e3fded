/*
 * Asks the user whether to change chat mode. Either button dismisses before calling confirm or
 * cancel, so the listener always runs after the dialog is closed.
 */
package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** The limit of the chat was reached: try another mode, or not. */
class ChatModelGuideDialog(context: Context) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("对话遇限", 18f)
        button("更换模式") { dismiss(); tipListener?.confirm() }
        button("取消") { dismiss(); tipListener?.cancel() }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun confirm()
        fun cancel()
    }
}
