package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Unlock reward ad with a caller-chosen reward count. It tracks its own completion flag instead of
 * reading isRewardArrived.
 */
class UnlockRewardAdDelegate(
    adGroupId: String,
    rewardCount: Int,
    private val activity: PlotChatActivity,
    model: AdsViewModel,
    needArgs: String,
    dialog: LoadingDialog,
    function: (result: Boolean) -> Unit
) : RewardAdStateDelegate(model, needArgs, adGroupId, false, rewardCount, dialog, function){

    // Set once a valid reward has been received
    var isComplete:Boolean = false

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // Only a valid reward sets the flag, and nothing resets it, so a later invalid callback
        // cannot undo an earlier success.
        if (isRewardValid)isComplete = true
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete){
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "", "",
                "首页",
                "")
        }else{
            // No valid reward before close logs failure. Unlike ChatUnlockRewardAdDelegate, no
            // gift dialog is offered.
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "", "",
                "首页",
                "")
        }
    }
}
