/*
 * Answers the chat unlock dialog's buttons, choosing the action by type. Type 1 opens the VIP
 * page, and type 0 plays a reward ad whose callback asks the view model to add the unlock. Each ad
 * call goes through AdShowManager with a delegate built from the activity's adsViewModel and an
 * AdTrigger value.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog

class ChatUnlocDialogTipListener(
    private val type: Int,
    private val activity: GroupChatActivity,
    private val aiId: String,
    private val adGroupId: String
) : ChatUnlockDialog.TipListener {
    /**
     * Any type other than 0 or 1 makes this button do nothing.
     */
    override fun button1() {
        if (type == 1) {
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        } else if (type == 0) {
            // isVip is fixed to false here, while the close and native paths pass App.isVIP().
            AdShowManager.showRewardAd(
                activity,
                ChatUnlocRewardDelegate(
                    adGroupId,
                    activity,
                    activity.adsViewModel,
                    AdTrigger.AI_AGAIN_UNLOCK.value,
                    activity.loadingDialog
                ) {
                    // The lambda ignores the Boolean it is given, so the same unlock request goes
                    // out whenever the delegate calls back.
                    activity.viewModel.contentAiAdUnlockDetailAdd(aiId, "continue", adGroupId, "continue_chat")
                },
                isVip = false
            )

        }

    }

    override fun button2() {
        activity.showPurchaseCurrencyDialog()
    }

    override fun close() {
        // Only type 0 users without VIP get the VIP dialog instead of an ad. Every other case,
        // including type 0 with VIP, reaches the interstitial.
        if (type == 0 && !App.isVIP()) {
            activity.showVipDialogAfterUnlockClose()
        } else {
            AdShowManager.showIntersAd(
                activity,
                ChatUnlocCloseDelegate(activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
                isVip = App.isVIP()
            )
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            ChatUnlocNativeAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            isVip = App.isVIP()
        )
    }
}
