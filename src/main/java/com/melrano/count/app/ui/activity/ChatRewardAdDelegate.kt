/*
 * Raises chat intimacy after a reward ad, always under the AI_MAIN_CHAT_UP_INTIMACY trigger.
 * onReward records an earned reward, and onAdClose applies it after base handling. Unlike the
 * other reward delegates, it passes no completion handler.
 */
package com.melrano.count.app.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatRewardAdDelegate(
    private val activity: ChatActivity,
    model: AdsViewModel, adId: String?,dialog: LoadingDialog
): RewardAdStateDelegate(model, AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,adId,false,0, dialog,) {
    /**
     * Set only when onReward reports rewardable, so the grant needs onReward to precede onAdClose.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Only after an earned reward: isRewardUp is set on the activity, then its view model adds
        // intimacy for aiAdConfigId with source "reward_video".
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
