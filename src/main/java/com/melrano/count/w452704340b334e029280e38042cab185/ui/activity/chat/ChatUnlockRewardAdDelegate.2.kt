package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.manage.NewUserGiftManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Reward ad for renewing a chat unlock. It fixes the reward count at 1, the slot that
 * UnlockRewardAdDelegate fills from its rewardCount parameter.
 */
class ChatUnlockRewardAdDelegate(
    adGroupId: String,
    private val activity: PlotChatActivity,
    model: AdsViewModel,
    needArgs: String,
    dialog: LoadingDialog,
    function: (result: Boolean) -> Unit
) : RewardAdStateDelegate(model, needArgs, adGroupId, false, 1, dialog, function){
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // Base close handling runs first; only then is the reward state read to choose the
        // completion or failure event.
        super.onAdClose(adEcpmInfo, transId)
        if (isRewardArrived()){
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "", "",
                "首页",
                "")
        }else{
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "", "",
                "首页",
                "")
            // The new-user gift dialog is offered only on failure, with the source ad_fail_chat.
            NewUserGiftManage.showGiftDialogIfPurchasable(activity, "ad_fail_chat")
        }
    }
}
