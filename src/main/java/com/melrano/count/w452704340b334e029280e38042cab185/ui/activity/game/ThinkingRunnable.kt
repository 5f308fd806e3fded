/*
 * Animates a thinking indicator: each run steps a shared dot count through 1 to 3, shows the
 * matching text, then reposts itself.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game

import kotlin.jvm.internal.Ref

/** 思考中动画：点数在 1 到 3 之间循环，每 420ms 刷新一次 */
class ThinkingRunnable(
    private val dotCount: Ref.IntRef,
    private val activity: GameRpsActivity,
) : Runnable {
    override fun run() {
        // A count of 3 wraps back to 1.
        dotCount.element = if (dotCount.element < 3) dotCount.element + 1 else 1
        activity.binding.tvDialog.text = activity.thinkingText(dotCount.element)
        // The repost is unconditional, so the loop only stops when this runnable is removed from
        // countdownHandler.
        activity.countdownHandler.postDelayed(this, 420)
    }
}
