/*
 * Connects the intimacy explanation dialog's three actions to RoleCenterActivity: watching a
 * reward ad, opening VIP, and filling the dialog's native ad slot. Both user clicks log a behavior
 * event through the activity's viewModel before acting. The reward path passes adGroupId to the ad
 * delegate and, inside its callback, to intimacyBoostByAd along with the activity's aiAdConfigId.
 */
package com.melrano.count.app.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.app.ui.dialog.chat.IntimacyExplanationDialog

/**
 * Handles the intimacy explanation dialog's buttons for the role center, tying each click to the
 * activity's view models.
 */
class RoleCenterIntimacyTipListener(
    private val activity: RoleCenterActivity,
    private val adGroupId: String
) : IntimacyExplanationDialog.TipListener {

    override fun lookAds() {
        // The click is logged before the ad is requested, so it is recorded even if no ad is
        // shown.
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
        // The anonymous delegate subclass adds nothing of its own; its only role-specific part is
        // the callback lambda, which makes the boost request with the same group id the delegate
        // was given.
        AdShowManager.showRewardAd(
            activity,
            object : RewardAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_INTIMACY_EXPLAIN.value,
                adGroupId,
                false,
                0,
                activity.loadingDialog,
                {
                    // Runs as the delegate's callback, the slot that
                    // RoleCenterUnlockFriendRewardDelegate calls onLoadingFinish, with the same
                    // group id.
                    activity.viewModel.intimacyBoostByAd(
                        activity.aiAdConfigId,
                        adGroupId
                    )
                }
            ) {},
            false
        )
    }

    override fun openVIP() {
        // Logged before navigation so the click is counted even if the user backs out.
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
        // Opens the VIP screen on top of the role center without closing it.
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    /**
     * Unlike the two clicks, filling the ad slot logs no behavior event.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout) {
        // The VIP flag goes to the ad manager, so members and non-members can be shown
        // differently.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            object:NativeAdStateDelegate(activity.adsViewModel,AdTrigger.AI_TIP_DIALOG_BOTTOM.value){},
            App.isVIP()
        )
    }
}
