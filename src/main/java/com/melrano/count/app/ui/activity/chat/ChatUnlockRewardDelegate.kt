/*
 * Reward ad delegate for the chat unlock flow. After the base close handling, it logs a completion
 * or a failure behavior event, chosen by whether the reward arrived. On failure it also offers the
 * new-user gift dialog.
 */
package com.melrano.count.app.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.manage.NewUserGiftManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Reward delegate for chat unlock that always passes isPreAd = false and lookAdNum 1 to the base
 * class.
 */
class ChatUnlockRewardDelegate(
    adGroupId: String,
    private val activity: ThereChatActivity,
    model: AdsViewModel,
    trigger: String,
    dialog: LoadingDialog,
    function: (valid: Boolean) -> Unit
) : RewardAdStateDelegate(
    model,
    trigger,
    adGroupId,
    false,
    1,
    dialog,
    function
) {
    /**
     * Runs the base close handling first, then branches on isRewardArrived from the base class.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Both branches send the same dialog and page fields; only the trigger value and the
        // result label differ.
        if (isRewardArrived()) {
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
            // Only the failure path offers the new-user gift dialog, tagged with the source
            // ad_fail_chat.
            NewUserGiftManage.showGiftDialogIfPurchasable(activity, "ad_fail_chat")
        }
    }
}
