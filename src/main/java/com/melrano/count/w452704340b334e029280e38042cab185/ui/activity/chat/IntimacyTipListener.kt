/*
 * Handles the two actions of the intimacy explanation dialog on the chat page. Each action first
 * logs a click behavior event. lookAds then shows a reward ad through IntimacyLookAdsDelegate,
 * whose show-success callback boosts intimacy for the current AI with this adGroupId, and openVIP
 * opens VipNewActivity.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.app.ui.dialog.chat.IntimacyExplanationDialog

class IntimacyTipListener(private val activity: MainChatActivity, private val adGroupId: String) :
    IntimacyExplanationDialog.TipListener {
    override fun lookAds() {
        // 看视频按钮点击行为上报
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_LOOK_ADS_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "",
            "聊天页",
            ""
        )

        // The boost request is made from the show-success callback, because
        // IntimacyLookAdsDelegate adds no close handling of its own.
        AdShowManager.showRewardAd(
            activity,
            IntimacyLookAdsDelegate(adGroupId = adGroupId, model = activity.adsViewModel, adTrigger = AdTrigger.AI_INTIMACY_EXPLAIN.value, loadingDialog = activity.loadingDialog, function = {
                activity.viewModel.intimacyBoostByAd(activity.aiAdConfigId,adGroupId)
            }),
            false
        )
    }

    override fun openVIP() {
        // 开通会员按钮点击行为上报
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_VIP_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "",
            "聊天页",
            ""
        )
        // Opens the VIP page only after the click event is logged.
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    /**
     * Left empty, so no native ad is shown in the dialog.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout) {

    }
}
