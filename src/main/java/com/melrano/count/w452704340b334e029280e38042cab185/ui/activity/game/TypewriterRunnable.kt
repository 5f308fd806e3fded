package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game

import kotlin.jvm.internal.Ref

/** 逐字输出：每 40ms 多显示一个字符，并始终滚动到底以便新字符可见 */
class TypewriterRunnable(
    private val index: Ref.IntRef,
    private val activity: GameRpsActivity,
    private val text: String,
) : Runnable {
    override fun run() {
        index.element += 1
        // Capped at the text's length, so empty text (or a run past the end) shows all there is.
        activity.binding.tvDialog.text = text.substring(0, index.element.coerceAtMost(text.length))
        // Posted so scrolling runs after the view lays out the new text.
        activity.binding.tvDialog.post { activity.scrollDialogToBottom() }
        if (index.element < text.length) {
            activity.countdownHandler.postDelayed(this, 40)
        } else {
            // Null signals that typing has finished.
            activity.typewriterRunnable = null
        }
    }
}
