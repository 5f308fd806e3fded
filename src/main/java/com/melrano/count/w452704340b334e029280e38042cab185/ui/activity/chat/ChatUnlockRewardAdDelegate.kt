/*
 * Reports the outcome of the continue-chat unlock ad. After the base close handling, onAdClose
 * asks the base class whether the reward arrived. It then logs a behavior event with either the
 * complete or the fail trigger, both tagged as the renewal unlock dialog on the home page. Only
 * the failure path also hands off to NewUserGiftManage.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.manage.NewUserGiftManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel

/**
 * Unlock-to-continue delegate, built with lookAdNum 1, unlike the other chat delegates. On close
 * it reports completion or failure, and on failure it offers the new-user gift dialog.
 */
class ChatUnlockRewardAdDelegate(
    adGroupId: String,
    private val activity: BaseActivity<*, ChatViewModel>,
    model: AdsViewModel,
    adTrigger: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
) :
    RewardAdStateDelegate(
        model,
        adTrigger,
        groupId = adGroupId,
        lookAdNum = 1,
        loadingDialog = dialog,
        onShowSuccess = function
    ) {
    override fun onAdClose(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?
    ) {
        super.onAdClose(adEcpmInfo, transId)
        // isRewardArrived is read after super.onAdClose, so the base class has finished its close
        // handling first.
        if (isRewardArrived()) {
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
            // This event has the same fields as the success event except for the trigger and the
            // unlock-failed label.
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
            // Runs only on failure, after the failure event is queued, and passes ad_fail_chat
            // along with the activity.
            NewUserGiftManage.showGiftDialogIfPurchasable(
                activity,
                "ad_fail_chat"
            )
        }
    }
}
