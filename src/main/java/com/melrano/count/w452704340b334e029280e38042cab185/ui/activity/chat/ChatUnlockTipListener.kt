/*
 * Routes the buttons of the chat unlock dialog by type. button1 either opens VipNewActivity or
 * shows a reward ad through ChatUnlockRewardAdDelegate, whose success callback records a
 * continue-chat ad unlock for the current AI. button2 always opens the currency purchase dialog.
 * close shows the VIP dialog only for type 0, and only when the user is not a VIP.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog

class ChatUnlockTipListener(
    /**
     * Type 1 opens the VIP page, 0 shows the reward ad, and any other value makes button1 do
     * nothing.
     */
    private val type: Int,
    private val activity: MainChatActivity,
    private val adGroupId: String
) : ChatUnlockDialog.TipListener {

    override fun button1() {
        when (type) {
            1 -> {
                activity.startActivity(Intent(activity, VipNewActivity::class.java))
            }
            // Builds a fresh delegate on each click. Its show-success callback records a continue
            // unlock for the current AI with this adGroupId.
            0 -> {
                // 激励广告

                AdShowManager.showRewardAd(
                    activity,
                    ChatUnlockRewardAdDelegate(
                        adGroupId = adGroupId,
                        model = activity.adsViewModel,
                        adTrigger = AdTrigger.AI_AGAIN_UNLOCK.value,
                        dialog = activity.loadingDialog,
                        function = {
                            activity.viewModel.contentAiAdUnlockDetailAdd(
                                activity.aiAdConfigId,
                                "continue",
                                adGroupId,
                                "continue_chat"
                            )
                        },
                        activity = activity
                    ),
                    false
                )

            }
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyDialog()
    }

    /**
     * No native ad is placed in this dialog.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }

    /**
     * For type 1 nothing follows the close, even for users who are not VIPs.
     */
    override fun close() {
        // 不是会员时关闭解锁弹窗后展示会员弹窗
        if (type == 0 && !App.isVIP()) {
            activity.showVipDialogAfterUnlockClose()
        }
    }
}
