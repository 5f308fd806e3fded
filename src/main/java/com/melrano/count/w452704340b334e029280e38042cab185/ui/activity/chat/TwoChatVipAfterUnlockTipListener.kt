/*
 * Listener for an ArrearsNoticeDialog in TwoChatActivity: closing shows an interstitial, the
 * button leaves for the VIP page, and the bottom slot gets a native ad. The dialog is held so that
 * button can detach this listener and dismiss the dialog before navigating.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

/**
 * arrearsNoticeDialog should be the dialog this listener is attached to, since button clears that
 * dialog's tipListener.
 */
class TwoChatVipAfterUnlockTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: TwoChatActivity
) : ArrearsNoticeDialog.TipListener {
    override fun close() {
        // Closing shows an interstitial; strict follows VIP status.
        AdShowManager.showIntersAd(
            activity = activity,
            listener = TwoChatVipAfterUnlockCloseDelegate(
                activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            ),
            isVip = App.isVIP()
        )
    }

    override fun button() {
        // Dismissed first so the dialog does not stay open behind the VIP page; without its
        // listener, so the dismissal shows no close interstitial.
        arrearsNoticeDialog.tipListener = null
        arrearsNoticeDialog.dismiss()
        activity.startActivity(
            Intent(
                activity,
                VipNewActivity::class.java
            )
        )
    }

    /**
     * Uses placement AI_TIP_DIALOG_BOTTOM, with a new TwoChatVipAfterUnlockNativeAdDelegate on
     * each call.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // nativeAdView must not be null; the !! throws if the dialog passes none.
        AdShowManager.showNativeAd(
            activity = activity,
            adContainer = nativeAdView!!,
            adStateDelegate = TwoChatVipAfterUnlockNativeAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ), isVip = App.isVIP()
        )
    }
}
