/*
 * Closes the retain dialog after a reward ad is earned. onReward records the reward, and
 * onAdClose, after base handling, dismisses the dialog. The base receives the model, scene, ad id,
 * loading dialog and completion handler, plus fixed false and 0.
 */
package com.melrano.count.app.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.app.ui.dialog.chat.RetainDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatRetainRewardAdDelegate(
    scene: String,
    private val retainDialog: RetainDialog,
    model: AdsViewModel,
    adId: String?,
    dialog: LoadingDialog,
    completeHandler: ((Boolean) -> Unit?)?,
): RewardAdStateDelegate(model, scene,adId,false,0, dialog,completeHandler) {
    /**
     * Set only in onReward when rewardable is true, so onReward must arrive before onAdClose.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Without an earned reward the retain dialog stays open after the ad closes.
        if(isComplete){
            retainDialog.dismiss()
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
