/*
 * Handles the chat unlock dialog's actions according to type. Type 1 sends the user to the VIP
 * screen, and type 0 plays a reward ad whose callback records the unlock. Closing leads to either
 * a VIP dialog or a close interstitial. All ad work goes through AdShowManager, with delegates
 * bound to the activity's AdsViewModel and loading dialog.
 */
package com.melrano.count.app.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog

class ChatUnlockTipListener(
    private val type:Int,
    private val activity: ThereChatActivity,
    private val adGroupId:String
) : ChatUnlockDialog.TipListener {

    override fun button1() {
        // Any type other than 0 or 1 makes this button do nothing.
        if (type == 1){
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        }else if (type == 0){
            AdShowManager.showRewardAd(
                activity, ChatUnlockRewardDelegate(
                adGroupId, activity ,activity.adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, activity.loadingDialog
            ) {
                // The first argument joins the aiId of the first two chats with a comma and uses
                // empty text when one is missing, so one chat with aiId 7 gives "7,". The
                // callback's valid flag is not read here.
                activity.viewModel.contentAiAdUnlockDetailAdd(
                    "${activity.sceneData?.chats?.firstOrNull()?.aiId ?: ""},${activity.sceneData?.chats?.getOrNull(1)?.aiId ?: ""}",
                    "continue",
                    adGroupId,
                    "continue_triple"
                )
            }, false
            )
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyDialog()
    }

    override fun close() {
        // Non-VIP users on a type 0 dialog get the VIP dialog instead of an ad. Every other case,
        // VIP users included, reaches showIntersAd with the current VIP flag passed along.
        if (type == 0 && !App.isVIP()) {
            activity.showVipDialogAfterUnlockClose()
            return
        }else{
            AdShowManager.showIntersAd(
                activity,
                ChatUnlockCloseIntersDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                )
                , App.isVIP()
            )
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null container throws here because of the non-null assertion.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            ChatUnlockNativeAdDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }

}
