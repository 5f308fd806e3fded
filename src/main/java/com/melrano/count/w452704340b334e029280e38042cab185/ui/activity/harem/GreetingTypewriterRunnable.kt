/*
 * Types the harem greeting text, reposting itself on the activity's uiHandler until the text is
 * complete.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

/**
 * Adds one character every 60 ms. A 5-character text fills after 5 runs, and onFinished runs 500
 * ms later.
 */
class GreetingTypewriterRunnable internal constructor(
    private val activity: HaremGameListActivity,
    private val fullText: String,
    private val onFinished: () -> Unit
) : Runnable {
    private var typedCount = 0

    override fun run() {
        typedCount += 1
        // coerceAtMost keeps the end index in range. For empty text the first run shows nothing
        // and then finishes at once.
        activity.binding.tvGreeting.text =
            fullText.substring(0, typedCount.coerceAtMost(fullText.length))
        activity.binding.tvGreeting.post { activity.scrollGreetingToBottom() }
        if (typedCount >= fullText.length) {
            activity.uiHandler.postDelayed({ onFinished() }, 500)
        } else {
            activity.uiHandler.postDelayed(this, 60)
        }
    }
}
