/*
 * Reward ad delegate for the role center screen. It keeps the parent's close handling and, when
 * the ad closes without a reward, logs a behavior event through the activity's view model.
 */
package com.melrano.count.app.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Passes false and 0 to the parent as fixed arguments, so callers supply only the other values.
 */
class RoleCenterUnlockFriendRewardDelegate(
    adGroupId: String,
    private val activity: RoleCenterActivity,
    adsViewModel: AdsViewModel,
    trigger: String,
    loadingDialog: LoadingDialog,
    onLoadingFinish: ((Boolean) -> Unit)?
) : RewardAdStateDelegate(
    adsViewModel,
    trigger,
    adGroupId,
    false,
    0,
    loadingDialog,
    onLoadingFinish
) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // The parent's close handling runs before the reward check.
        super.onAdClose(adEcpmInfo, transId)
        if(!isRewardArrived()){
            // The event text includes the activity's aiAdConfigId and the AI name. When there is
            // no details data, the name appears as the string null.
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_FRIEND_EVENT.value,
                "other",
                "userClick",
                "精选页",
                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                "朋友圈解锁失败${activity.aiAdConfigId}-${activity.getAIDetailsData()?.aiName}",
                "启动页",
                ""
            )
        }
    }

}
