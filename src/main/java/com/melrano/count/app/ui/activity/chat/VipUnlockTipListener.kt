/*
 * Handles the arrears notice dialog. Its button opens the VIP screen, closing shows a close
 * interstitial, and its bottom slot receives a native ad. Each ad is tied to the chat activity's
 * AdsViewModel.
 */
package com.melrano.count.app.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

class VipUnlockTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: ThereChatActivity
) :
    ArrearsNoticeDialog.TipListener {


    override fun button() {

        // The arrears dialog is dismissed before the VIP screen opens, without its listener, so
        // the dismissal shows no close interstitial.
        arrearsNoticeDialog.tipListener = null
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun close() {
        // Uses the same dialog-close trigger value as ChatUnlockTipListener's close and passes the
        // current VIP flag.
        AdShowManager.showIntersAd(
            activity,
            VipCloseIntersDelegate(
                activity.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            )
            , App.isVIP()
        )
    }


    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // Throws if the dialog passes a null container, because of the non-null assertion.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            VipNativeAdDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }

}
