/*
 * Extends RewardAdStateDelegate to log an event when the unlock reward ad closes. onReward sets
 * isComplete when a valid reward is reported. onAdClose then records AI_RENEW_ADS_DIALOG_COMPLETE
 * or AI_RENEW_ADS_DIALOG_FAIL through the activity's ChatViewModel. Each override calls the base
 * class first, so its reward and close handling runs before this logging.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel

class UnlockRewardAdDelegate(
    private val activity: BaseActivity<*, ChatViewModel>,
    adsViewModel: AdsViewModel,
    adsTrigger: String,
    adGroupId: String,
    lookAdNum: Int,
    loadingDialog: LoadingDialog,
    onComplete: (Boolean) -> Unit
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
     * Nothing here resets this flag. Once a valid reward is seen, every later close on the same
     * delegate logs completion.
     */
    var isComplete = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "",
                "",
                "首页",
                ""
            )
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "",
                "",
                "首页",
                ""
            )

        }
    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag unchanged. A close with no valid reward before it
        // therefore logs the failure event.
        if (isRewardValid) {
            isComplete = true
        }
    }

}
