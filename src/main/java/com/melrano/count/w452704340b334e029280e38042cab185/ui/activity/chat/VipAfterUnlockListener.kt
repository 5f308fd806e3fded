/*
 * Listener for ArrearsNoticeDialog. Its button closes the dialog and opens VipNewActivity. The
 * close and native ad callbacks have empty bodies, so this listener does not dismiss the dialog on
 * close.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

class VipAfterUnlockListener(
    private val dialog: ArrearsNoticeDialog,
    private val activity: MainChatActivity
) : ArrearsNoticeDialog.TipListener {
    override fun close() {

    }

    override fun button() {
        dialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {}
}
