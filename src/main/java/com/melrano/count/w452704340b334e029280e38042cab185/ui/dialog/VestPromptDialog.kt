/*
 * Builds a three-button prompt in a plain dialog and forwards each tap to the listener. No button
 * dismisses it, so the listener must close the dialog itself.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.content.Context

/** A prompt with a title, a text and two choices; the close button tells the listener, dismiss() does not. */
class VestPromptDialog(context: Context, title: String, content: String, leftText: String, rightText: String) :
    PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text(title, 18f)
        text(content)
        button(leftText) { tipListener?.leftClick() }
        button(rightText) { tipListener?.rightClick() }
        button("关闭") { tipListener?.close() }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun leftClick()
        fun rightClick()
        fun close()
    }
}
