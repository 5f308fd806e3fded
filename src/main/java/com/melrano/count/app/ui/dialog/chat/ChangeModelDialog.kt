/*
 * Every change rebuilds the whole column through draw. setData swaps the unlock data and
 * selectMode moves the check mark. A tap on a locked mode asks lookAds for that mode number. The
 * save button passes whichever mode is selected to the listener's button.
 */
package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** The role's chat modes: a locked mode asks to be unlocked, an open one is saved. */
class ChangeModelDialog(context: Context, private var data: ChatModeUnlockData) : PlainDialog(context) {
    private var tipListener: TipListener? = null
    /**
     * Starts at the data's currentMode and changes only through selectMode.
     */
    private var selected = data.currentMode

    init {
        draw()
    }

    fun setData(data: ChatModeUnlockData) {
        this.data = data
        // Redraws so lock marks follow the new unlockedModes, keeping the current selection.
        draw()
    }

    fun selectMode(mode: Int) {
        selected = mode
        draw()
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    private fun draw() {
        // Cleared first so a redraw replaces the buttons instead of stacking a second set under
        // them.
        column.removeAllViews()
        text("更换模式", 18f)
        MODES.forEach { (mode, name) ->
            val mark = if (mode == selected) " ✓" else if (mode in data.unlockedModes) "" else " 🔒"
            button(name + mark) {
                // An unlocked mode only moves the selection; nothing is reported until save.
                if (mode in data.unlockedModes) selectMode(mode) else tipListener?.lookAds(mode)
            }
        }
        button("保存") { tipListener?.button(selected) }
        button("关闭") { dismiss(); tipListener?.close() }
    }

    interface TipListener {
        fun lookAds(type: Int)
        fun button(type: Int)
        fun close()
    }

    private companion object {
        val MODES = listOf(1 to "普通", 2 to "无限制", 3 to "爱意")
    }
}
