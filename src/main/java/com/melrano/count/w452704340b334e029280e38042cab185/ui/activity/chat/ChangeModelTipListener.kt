/*
 * Confirm listener for the chat-mode tip dialog. Confirming closes the tip, saves the chosen mode
 * type for the current AI and closes the mode picker.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.widget.FrameLayout

import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3

/**
 * 选择模式确认
 */
class ChangeModelTipListener(
    private val tipDialog: TipDialog3,
    private val activity: MainChatActivity,
    private val type: Int
) : TipDialog3.TipListener {
    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }

    override fun confirm() {
        tipDialog.dismiss()
        // A non-numeric AI id is sent as 0.
        activity.viewModel.chatModeSave(activity.aiAdConfigId.toIntOrNull() ?: 0, type)
        activity.changeModelDialog?.dismiss()
    }
}
