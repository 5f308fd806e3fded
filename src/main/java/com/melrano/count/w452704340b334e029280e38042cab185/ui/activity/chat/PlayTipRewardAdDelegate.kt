/*
 * Reward-ad delegate that keeps the base reward handling and, after the ad closes, checks whether
 * the reward arrived without acting on the answer.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * 激励广告播放
 */
class PlayTipRewardAdDelegate(
    adGroupId: String,
    model: AdsViewModel,
    adTrigger: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
) : RewardAdStateDelegate(model, adTrigger, adGroupId, loadingDialog =  dialog, onShowSuccess = function){

    override fun onAdClose(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?
    ) {
        super.onAdClose(adEcpmInfo, transId)
        // Same close path as ChatRewardAdCloseDelegate, and nothing here depends on the result.
        isRewardArrived()
    }

}
