/*
 * Reward ad delegate for the chat unlock-again dialog. RewardAdStateDelegate gets the placement,
 * group id, loading dialog and the caller's onComplete, with false and 1 fixed. On close it sends
 * one behaviour report, either completion or failure, and after a failure it also offers the gift
 * dialog.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.manage.NewUserGiftManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * AI再次解鎖弹窗
 */
class TwoChatUnlockTipRewardDelegate(
    adGroupId: String,
    val activity: TwoChatActivity,
    adsViewModel: AdsViewModel,
    adsTrigger: String,
    loadingDialog: LoadingDialog,
    onComplete: ((rewarded: Boolean) -> Unit)
) : RewardAdStateDelegate(
    adsViewModel,
    adsTrigger,
    adGroupId,
    false,
    1,
    loadingDialog,
    onComplete
) {
    /**
     * Runs after super.onAdClose; isRewardArrived picks the completion or failure report.
     */
    override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
        // Base close handling runs first, so isRewardArrived is read only after the base has
        // processed the close.
        super.onAdClose(adInfo, transId)
        if (isRewardArrived()) {
            // Only the trigger and the second description differ between this report and the
            // failure report.
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other",
                "续费解锁弹窗", "解锁视频完成", "","", "首页", "")
        } else {
            // A failed or skipped reward also offers the gift purchase dialog, tagged
            // "ad_fail_chat".
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other",
                "续费解锁弹窗", "解锁失败", "","", "首页", "")
            //进行主动邀请会员购买
            NewUserGiftManage.showGiftDialogIfPurchasable(context = activity, from = "ad_fail_chat")
        }

    }
}
