/*
 * Adds a count to the chat's open-VIP dialog after a reward ad. onReward records an earned reward;
 * onAdClose, after base handling, applies it. The base receives the model, scene, ad id, dialog
 * and completion handler, plus fixed false and 0.
 */
package com.melrano.count.app.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatOpenVipRewardAdDelegate(
   scene: String,
    private val activity: ChatActivity,
    private val type: Int?,
    model: AdsViewModel,
    adId: String?,
    dialog: LoadingDialog,
    completeHandler: ((Boolean) -> Unit?)?,
): RewardAdStateDelegate(model, scene,adId,false,0, dialog,completeHandler) {
    /**
     * Set only when onReward reports rewardable, so the count is added only if onReward comes
     * before the close.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if(isComplete){
            // A null type adds 0, and a null openVipDialog skips the call entirely; e.g. type 3
            // adds 3.
            activity.openVipDialog?.addCount(type?:0)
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
