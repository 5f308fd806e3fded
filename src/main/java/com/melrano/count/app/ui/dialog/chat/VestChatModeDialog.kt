/*
 * Shows three chat modes, with a check on the one VestChatModeManager reports as selected. A tap
 * on mode 2 or 3 by a user who is not VIP goes to vipLocked; every other tap goes to save. A coin
 * cost line appears only when the cost is above zero.
 */
package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestChatModeData
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestChatModeManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** The account's chat modes: the normal one is open to all, the others to members. */
class VestChatModeDialog(context: Context, data: VestChatModeData) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("对话模式", 18f)
        val current = VestChatModeManager.selectedMode(context)
        listOf(1 to "标准模式", 2 to "沉浸模式（会员）", 3 to "深度模式（会员）").forEach { (mode, name) ->
            button(name + if (mode == current) " ✓" else "") {
                // Mode 1 always reaches save; modes 2 and 3 reach it only if App.isVIP() is true
                // at tap time.
                if (mode > 1 && !App.isVIP()) tipListener?.vipLocked() else tipListener?.save(mode)
            }
        }
        if (data.chatCoinCost > 0) text("超出免费次数后每条消息消耗${data.chatCoinCost}心动币")
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun vipLocked()
        fun save(mode: Int)
    }
}
