/*
 * Logs a complete or fail behavior event for the renew-unlock dialog when its reward ad closes. A
 * failure can also lead to the new-user gift dialog. The base class runs the ad, and this subclass
 * only adds steps after the base close handling.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.manage.NewUserGiftManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Reward delegate for the renew-unlock dialog. It always passes lookAdNum 1 to the base class,
 * while UnlockRewardDelegate takes it from the caller.
 */
class ChatUnlocRewardDelegate(
        adGroupId: String,
        private val activity: GroupChatActivity,
        adsViewModel: AdsViewModel,
        adsTrigger: String,
        loadingDialog: LoadingDialog?,
        function: (Boolean) -> Unit
) : RewardAdStateDelegate(adsViewModel, adsTrigger, adGroupId, false, 1, loadingDialog, function) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // The super call runs first, so any state the base class updates on close is in place
        // before isRewardArrived() is read.
        super.onAdClose(adEcpmInfo, transId)
        // The outcome comes from the base class's isRewardArrived(), whereas UnlockRewardDelegate
        // keeps its own flag set in onReward.
        if(isRewardArrived()){
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "",
                "",
                "首页",
                "",
            )
        }else{
            // Only the trigger value and the fifth label differ from the complete event. The other
            // arguments are identical.
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "",
                "",
                "首页",
                "",
            )
            // Only the failure path calls the gift manager, tagged "ad_fail_chat", and the manager
            // decides whether anything is shown. UnlockRewardDelegate has no such step.
            NewUserGiftManage.showGiftDialogIfPurchasable(activity, "ad_fail_chat")
        }

    }
}
