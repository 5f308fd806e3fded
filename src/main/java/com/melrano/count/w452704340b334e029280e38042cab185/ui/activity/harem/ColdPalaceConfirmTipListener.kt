/*
 * Handles the cold-palace confirm dialog. Confirming sets the shared flag, tracks the click,
 * dismisses the dialog and runs onConfirm, and the bottom slot gets a native ad.
 * HaremGameListActivity reads the same flag in its dismiss listener to tell a confirm from a
 * cancel.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import kotlin.jvm.internal.Ref

class ColdPalaceConfirmTipListener internal constructor(
    private val confirmed: Ref.BooleanRef,
    private val activity: HaremGameListActivity,
    private val dialog: TipDialog3,
    private val onConfirm: () -> Unit
) : TipDialog3.TipListener {
    override fun confirm() {
        // Set before dismiss(), so anything that reacts to the dismissal through the shared ref
        // already sees the confirmation.
        confirmed.element = true
        // Reported through the activity's behaviour tracking with event cold_palace_confirm.
        activity.trackEvent(
            "cold_palace_confirm",
            "userClick",
            "打入冷宫二次确认-确定",
            "target=cold_palace"
        )
        dialog.dismiss()
        // Runs only after the dialog is dismissed.
        onConfirm()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // With no container, no ad is requested.
        nativeAdView ?: return
        // Uses placement AI_TIP_DIALOG_BOTTOM and App's shared adsViewModel.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            ColdPalaceNativeAdDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }
}
