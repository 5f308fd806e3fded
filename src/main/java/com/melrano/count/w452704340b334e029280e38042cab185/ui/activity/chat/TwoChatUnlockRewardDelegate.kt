/*
 * Plays the reward ad that unlocks more two-role chat, then logs the outcome on the activity's
 * viewModel. The base class receives every argument and runs the ad. onReward records a valid
 * reward, and onAdClose reads that record to log either the completion event or the failure event.
 * The fixed false is passed to the base as given.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Reward delegate that reports from its own isComplete flag rather than base class state; lookAdNum
 * is passed straight to the base.
 */
class TwoChatUnlockRewardDelegate(
    adGroupId: String,
    lookAdNum: Int,
    private val activity: TwoChatActivity,
    adsViewModel: AdsViewModel,
    adsTrigger: String,
    loadingDialog: LoadingDialog, onComplete: ((rewarded: Boolean) -> Unit)
) : RewardAdStateDelegate(
    adsViewModel,
    adsTrigger,
    adGroupId,
    false,
    lookAdNum,
    loadingDialog,
    onComplete
) {
    /**
     * Set only by a valid reward; stays false if the ad closes early or the reward is invalid.
     */
    var isComplete = false
    override fun onReward(
        adInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        // Both overrides call the base first, so the base's own handling is never skipped.
        super.onReward(adInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) {
            isComplete = true
        }
    }

    override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adInfo, transId)
        // Completion needs a valid reward seen before the close; anything else is reported as
        // failure.
        if (isComplete) {
            // Both events use the same fixed labels; only the trigger value and the result text
            // differ.
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other",
                "续费解锁弹窗", "解锁视频完成", "","", "首页", "")
        } else {
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other",
                "续费解锁弹窗", "解锁失败", "","", "首页", "")
        }

    }

}
