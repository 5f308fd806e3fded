/*
 * Connects the tip dialog to the role center screen: confirm closes the dialog and then runs the
 * caller's action, and the dialog's ad slot gets a native ad.
 */
package com.melrano.count.app.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3

class RoleCenterConfirmTipListener(
    private val tipDialog: TipDialog3,
    private val onConfirm: () -> Unit,
    private val activity: RoleCenterActivity
) : TipDialog3.TipListener {
    override fun confirm() {
        tipDialog.dismiss()
        // Invoked after dismiss, so the caller's action runs with the dialog already closed.
        onConfirm.invoke()
    }

    override fun showNativeAdView(
        nativeAdView: FrameLayout?
    ) {
        // A null container means no ad request is made.
        nativeAdView ?: return
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            object:NativeAdStateDelegate(activity.adsViewModel,AdTrigger.AI_TIP_DIALOG_BOTTOM.value){},
            App.isVIP()
        )
    }

}
