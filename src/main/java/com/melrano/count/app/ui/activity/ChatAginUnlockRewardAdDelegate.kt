/*
 * Grants chat intimacy for a watched reward ad. onReward notes whether the reward was earned, and
 * onAdClose acts on that note after the base handling. The base receives the model, scene, ad id,
 * loading dialog and completion handler, with fixed false and 0.
 */
package com.melrano.count.app.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatAginUnlockRewardAdDelegate(
    adId: String?,
    private val activity: ChatActivity,
    model: AdsViewModel,
    scene: String,
    dialog: LoadingDialog,
    completeHandler: ((Boolean) -> Unit?)?,
) : RewardAdStateDelegate(model, scene,adId,false,0, dialog,completeHandler,) {
    /**
     * Set only when onReward reports rewardable; the grant therefore needs onReward to arrive
     * before onAdClose.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // A close without an earned reward, such as a skipped ad, grants nothing; otherwise the
        // activity's view model adds intimacy for its ad config with source "reward_video".
        if(isComplete){
            activity.viewModel.aiIntimacyAdd(activity.aiAdConfigId, "reward_video")
        }
    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        rewardable: Boolean,
        type: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, rewardable, type, extraInfo)
        if(rewardable){
            isComplete=true
        }
    }
}
