/*
 * Handles the reward ad for the chat renewal unlock dialog by building RewardAdStateDelegate with
 * false as its fourth argument. onReward records whether a valid reward arrived, and onAdClose
 * reads that flag to log either a completion or a failure behaviour event through the activity's
 * view model. The event logged therefore depends on whether a valid reward comes before the ad
 * closes.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.app.ui.activity.ChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatUnlockRewardDelegate(
    private val activity: ChatActivity,
    extra: String,
    loadType: Int,
    model: AdsViewModel,
    adKey: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(
    model,

    adKey,

    extra,

    false,

    loadType,

    dialog,

    onResult
) {
    /**
     * Only a valid reward in onReward sets this flag, and this class never clears it.
     */
    var isComplete = false

    // 当广告关闭时，调用父类方法，并执行额外逻辑
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // A close with no valid reward before it logs the failure event, including when the ad
        // sent only invalid rewards.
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

        // An invalid reward leaves the flag unchanged, so it cannot cancel an earlier valid one.
        if (isRewardValid) {
            isComplete = true
        }
    }
}
