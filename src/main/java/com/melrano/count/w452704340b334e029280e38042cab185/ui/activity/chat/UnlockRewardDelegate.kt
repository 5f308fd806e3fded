/*
 * Logs a complete or fail behavior event for the renew-unlock dialog when a reward ad closes,
 * judging completion from the reward callbacks itself. onReward sets the isComplete flag and
 * onAdClose reads it. A close counts as complete only if a valid reward arrived before it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * The caller's lookAdNum goes straight to the base class, unlike the fixed 1 in
 * ChatUnlocRewardDelegate.
 */
class UnlockRewardDelegate(
        adGroupId: String,
        lookAdNum: Int,
        private val activity: GroupChatActivity,
        adsViewModel: AdsViewModel,
        adsTrigger: String,
        loadingDialog: LoadingDialog?,
        function: (Boolean) -> Unit
) : RewardAdStateDelegate(adsViewModel, adsTrigger, adGroupId, false, lookAdNum, loadingDialog, function) {
    /**
     * This class only ever sets it to true, never back to false, so after one valid reward every
     * later close in this delegate's life logs as complete.
     */
    var isComplete = false
    override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag untouched rather than clearing an earlier success.
        if(isRewardValid){
            isComplete = true
        }
    }
    /**
     * The super call runs before the event is logged, so the base close handling is never skipped
     * by this override.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Unlike ChatUnlocRewardDelegate, a failure here only logs the event and offers no gift
        // dialog.
        if(isComplete){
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
        }

    }
}
