/*
 * Raises chat intimacy after a reward ad. onReward records an earned reward, and onAdClose, after
 * base handling, acts on it. The base gets the model, scene, ad id, dialog and completion handler,
 * plus fixed false and 0.
 */
package com.melrano.count.app.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatIntimacyRewardAdDelegate(
    scene: String,
    private val activity: ChatActivity,
    model: AdsViewModel,
    adId: String?,
    dialog: LoadingDialog,
    completeHandler: ((Boolean) -> Unit?)?,
):RewardAdStateDelegate(model, scene, adId,false,0, dialog,completeHandler) {
    /**
     * Set only in onReward when rewardable is true, so onReward must precede onAdClose for the
     * grant to happen.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Only an earned reward reaches here: the activity's isRewardUp is set first, then its
        // view model adds intimacy for aiAdConfigId with source "reward_video".
        if(isComplete){
            activity.isRewardUp=true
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
