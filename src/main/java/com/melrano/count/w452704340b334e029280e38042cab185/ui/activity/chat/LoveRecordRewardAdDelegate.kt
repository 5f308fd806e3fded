/*
 * Reward-ad delegate for unlocking a love record. After the base close handling, a close without a
 * delivered reward logs a failure behavior event, and a successful close adds nothing beyond the
 * base class.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class LoveRecordRewardAdDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    adTrigger: String,
    dialog: LoadingDialog, function: (Boolean) -> Unit
) : RewardAdStateDelegate(model, adTrigger, adGroupId, loadingDialog = dialog, onShowSuccess = function) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Only the failure case is reported here.
        if (!isRewardArrived()) {
            // The label embeds the current AI's id and name, and if aIDetailsData is null both
            // appear as null in the string.
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                "other",
                "other",
                "单人聊天页",
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                "恋爱记录解锁失败-${activity.aIDetailsData?.id}-${activity.aIDetailsData?.aiName}",
                "首页",
                ""
            )
        }
    }
}
