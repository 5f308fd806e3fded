/*
 * Handles the buttons of the chat unlock dialog for a story room, acting on the PlotChatActivity
 * that opened it. button1 branches on type, button2 always opens the coin packages, and close
 * shows either the VIP dialog or an interstitial. The delegates it builds share the activity's
 * adsViewModel, loadingDialog and viewModel. An unlock reported here therefore reaches the
 * activity's contentAiAdUnlockDetailAddResult observer, which shows a toast on success.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog

/**
 * Button handlers for ChatUnlockDialog. Type 1 opens VIP purchase and type 0 plays a reward ad;
 * any other type makes button1 do nothing.
 */
class PlotChatUnlockTipListener(
    private val type: Int,
    private val activity: PlotChatActivity,
    private val aiId: String?,
    private val adGroupId: String
) : ChatUnlockDialog.TipListener {
    override fun button1() {
        if (type == 1) {
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        } else if (type == 0) {
            // The final false is passed as given to showRewardAd, while the close and native calls
            // pass App.isVIP() in that place.
            AdShowManager.showRewardAd(activity, ChatUnlockRewardAdDelegate(
                adGroupId,
                activity,
                activity.adsViewModel,
                AdTrigger.AI_AGAIN_UNLOCK.value,
                activity.loadingDialog
            ) {
                // Runs as the ad result callback, but ignores the result. A null aiId is sent as
                // an empty id.
                activity.viewModel.contentAiAdUnlockDetailAdd(aiId.orEmpty(), "continue",adGroupId, "continue_chat")
            }, false)
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyDialog()
    }

    override fun close() {
        // A non-VIP user closing a type 0 dialog gets the VIP dialog instead of the interstitial.
        if (type == 0 && !App.isVIP()) {
            activity.showVipDialogAfterUnlockClose()
            return
        }
        // Reached by a VIP user with any type, or by anyone with a type other than 0.
        AdShowManager.showIntersAd(
            activity,
            ChatUnlockCloseAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            ),
            App.isVIP()
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // Throws if the dialog passes no container.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            ChatUnlockNativeAdDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }
}
