/*
 * Reward ad delegate for confirming an unlock. Through onReward it records whether a valid reward
 * was granted, and when the ad closes it logs a completion or failure behavior event from that
 * flag. The completion event is sent only if onReward delivers a valid reward before onAdClose
 * runs.
 */
package com.melrano.count.app.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Like ChatUnlockRewardDelegate, but lookAdNum is the caller's index and completion is tracked here
 * instead of by isRewardArrived.
 */
class UnlockSureRewardDelegate(
    adGroupId: String,
    index: Int,
    private val activity: ThereChatActivity,
    model: AdsViewModel,
    trigger: String,
    dialog: LoadingDialog,
    function: (valid: Boolean) -> Unit,
) : RewardAdStateDelegate(
    model,
    trigger,
    adGroupId,
    false,
    index,
    dialog,
    function
) {
    /**
     * Starts false and is only ever set to true, so once a valid reward is seen, every later close
     * on this instance logs completion.
     */
    var isComplete:Boolean = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Unlike ChatUnlockRewardDelegate, a failure here only logs the event and offers no gift
        // dialog.
        if (isComplete){
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other",
                "other", "续费解锁弹窗",
                "解锁视频完成", "", "", "首页", ""
            )
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other",
                "other", "续费解锁弹窗",
                "解锁失败", "", "", "首页", ""
            )
        }
    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?,
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag unchanged, so the close still logs failure.
        if (isRewardValid){
            isComplete = true
        }
    }

}
