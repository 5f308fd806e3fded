/*
 * Listener for a TipDialog3 prompt. Its confirm button closes the dialog and opens TaskActivity.
 * The native ad callback is empty, so no ad view is placed.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.TaskActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3

class UnlockModelTaskTipListener(
    private val tipDialog: TipDialog3,
    private val activity: MainChatActivity
) : TipDialog3.TipListener {
    override fun confirm() {
        tipDialog.dismiss()
        activity.startActivity(Intent(activity, TaskActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
    }
}
