/*
 * Routes the chat unlock dialog's callbacks for TwoChatActivity: button1 either opens
 * VipNewActivity or plays a reward ad whose TwoChatUnlockTipRewardDelegate reports the unlock to
 * the server, button2 opens the currency purchase dialog, close either opens the VIP dialog or
 * shows an interstitial, and the bottom slot gets a native ad. All ad work goes through
 * AdShowManager with a delegate built on each call, so no state is kept between calls. The
 * activity supplies adsViewModel, loadingDialog, viewModel and sceneData. Because type is fixed at
 * construction, one instance always follows the same branch.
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
 * Listener for the chat unlock dialog; type picks the path: 1 opens the VIP page, 0 plays a reward
 * ad, and any other value makes button1 do nothing.
 */
class TwoChatUnlockTipListener(
    private val type: Int,
    private val activity: TwoChatActivity,
    private val adGroupId: String
) : ChatUnlockDialog.TipListener {
    /**
     * Reads only type. The reward ad is always shown with isVip = false, so VIP status is not
     * passed to AdShowManager on this path.
     */
    override fun button1() {
        if (type == 1) {
            activity.startActivity(
                Intent(
                    activity, VipNewActivity::class.java
                )
            )
        } else if (type == 0) {
            // The unlock detail is reported whether or not the reward arrived; aiId falls back to
            // an empty string when sceneData has no chats.
            AdShowManager.showRewardAd(
                activity = activity,
                listener = TwoChatUnlockTipRewardDelegate(
                    adGroupId,
                    activity,
                    activity.adsViewModel,
                    AdTrigger.AI_AGAIN_UNLOCK.value,
                    activity.loadingDialog,
                    { rewarded ->
                        // 给服务端上报行为
                        activity.viewModel.contentAiAdUnlockDetailAdd(
                            aiId = activity.sceneData?.chats?.firstOrNull()?.aiId?.toString() ?: "",
                            adType = "continue",
                            otherParam = adGroupId,
                            adTiming = "continue_double"
                        )
                    },
                ),
                isVip = false
            )
        }
    }

    /**
     * Behaves the same for every type; the activity owns the purchase dialog.
     */
    override fun button2() {
        //获取货币购买弹窗
        activity.showPurchaseCurrencyDialog()
    }

    override fun close() {
        // A non-VIP user closing the type 0 dialog gets the VIP dialog, not an interstitial.
        if (type == 0 && !App.isVIP()) {
            //直接解锁弹出关闭弹出vip弹窗
            activity.showVipDialogAfterUnlockClose()
        } else {
            // strict follows VIP status for every other close.
            AdShowManager.showIntersAd(
                activity = activity,
                listener = TwoChatUnlockTipCloseDelegate(
                    activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                ), isVip = App.isVIP()
            )
        }

    }

    /**
     * Uses placement AI_TIP_DIALOG_BOTTOM, with a fresh TwoChatUnlockTipNativeAdDelegate built on
     * each call.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // nativeAdView must not be null; the !! throws if the dialog passes none.
        AdShowManager.showNativeAd(
            activity = activity,
            adContainer = nativeAdView!!,
            adStateDelegate = TwoChatUnlockTipNativeAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ), isVip = App.isVIP()
        )
    }
}
