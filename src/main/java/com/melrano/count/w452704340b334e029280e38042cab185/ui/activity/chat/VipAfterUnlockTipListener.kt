/*
 * Answers the arrears notice dialog: its button opens the VIP page, closing it shows an
 * interstitial, and its native slot gets an ad. Both ad calls go through AdShowManager with isVip
 * from App.isVIP() and a delegate built from the activity's adsViewModel.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

class VipAfterUnlockTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: GroupChatActivity
) : ArrearsNoticeDialog.TipListener {
    override fun button() {
        // The arrears dialog is dismissed before the VIP page is started, without its listener,
        // so the dismissal shows no close interstitial.
        arrearsNoticeDialog.tipListener = null
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun close() {
        // This uses the same AI_DIALOG_CLOSE_SHOW_INTERS trigger as the unlock dialog's close
        // path, but a separate delegate class.
        AdShowManager.showIntersAd(
            activity,
            VipAfterUnlockCloseDelegate(activity.adsViewModel,AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
            isVip = App.isVIP()
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // This uses the same AI_TIP_DIALOG_BOTTOM trigger as the unlock dialog's native slot.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            VipAfterUnlockNativeAdDelegate(activity.adsViewModel,AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            isVip = App.isVIP()
        )
    }
}
