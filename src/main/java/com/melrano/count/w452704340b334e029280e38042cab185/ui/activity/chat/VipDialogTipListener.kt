/*
 * Handles the arrears notice dialog's callbacks for PlotChatActivity: the button dismisses it and
 * opens VipNewActivity, closing requests an interstitial, and the dialog's native-ad slot gets
 * filled. Both ad paths build a fresh delegate from the activity's adsViewModel and pass
 * App.isVIP() to AdShowManager, which decides what is shown.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

class VipDialogTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: PlotChatActivity
) : ArrearsNoticeDialog.TipListener {
    override fun button() {
        // Dismissed first, so the notice is gone when VipNewActivity is opened; without its
        // listener, so the dismissal shows no close interstitial.
        arrearsNoticeDialog.tipListener = null
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    /**
     * Each close builds a new delegate, so nothing carries over between separate closes of the
     * dialog.
     */
    override fun close() {
        AdShowManager.showIntersAd(
            activity,
            VipDialogCloseAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            ),
            App.isVIP()
        )
    }

    /**
     * The dialog must supply a non-null slot, because a null one throws NullPointerException here
     * before AdShowManager is reached.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            VipDialogNativeAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
