/*
 * Reward ad that counts toward new-task progress. After the base close handling, if a reward
 * arrived, it passes the ad's unique id, or failing that the transaction id, to the dialog's
 * rewardAdComplete. Nothing is reported when no usable id exists.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.NewTaskDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * 浏览广告得任务进度
 */
class RewardAdsDelegate(
    private val dialog: NewTaskDialog,
    model: AdsViewModel,
    adId: String,
    sceneId: String,
    adType: Int,
    loadingDialog: LoadingDialog?
) : RewardAdStateDelegate(model, adId, sceneId, false, adType, loadingDialog) {



    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isRewardArrived()) {
            // Only a null adUniqueId falls back to transId; an empty one is kept and then skipped.
            val uniqueId = adEcpmInfo?.adUniqueId ?: transId
            if(!uniqueId.isNullOrEmpty()){
                dialog.rewardAdComplete(uniqueId)
            }
        }
    }
}
