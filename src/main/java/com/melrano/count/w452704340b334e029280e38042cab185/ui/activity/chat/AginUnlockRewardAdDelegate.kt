/*
 * Handles the reward ad started from the re-unlock dialog. onReward latches isComplete once a
 * valid reward arrives. After the base close handling, onAdClose uses that flag to add intimacy
 * for the activity's current AI, reload its detail and dismiss the dialog. The flag is only read
 * on close, so an ad that closes with no valid reward leaves the dialog open.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * 再次解锁人设看视频加亲密度
 */
class AginUnlockRewardAdDelegate(
    adGroupId: String,
    private val activity: MainChatActivity, private val aginUnlockDialog: AginUnlockDialog,
    model: AdsViewModel,
    adTrigger: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
) :
    RewardAdStateDelegate(
        model,
        adTrigger,
        adGroupId,
        loadingDialog = dialog,
        onShowSuccess = function
    ) {

    /**
     * 是否获得了奖励
     */
    var isComplete = false

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // The flag is only ever set to true and is never reset here.
        if (isRewardValid) isComplete = true
    }

    override fun onAdClose(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?
    ) {
        super.onAdClose(adEcpmInfo, transId)
        // Nothing runs once the activity is finishing or destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (isComplete) {
                // 再次增加人设亲密度
                activity.viewModel.aiIntimacyAdd(
                    aiId = activity.aiAdConfigId,
                    unlockMode = "reward_video"
                )
                // 刷新一遍人设的详情数据
                activity.viewModel.characterDetail(activity.aiAdConfigId)
                aginUnlockDialog.dismiss()
            }
        }
    }

}
