/*
 * After a referral reward ad closes with its reward earned, sends a completion id to the
 * activity's view model; referralType fills the parent slot that other delegates fill with 0.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ShowReferralRewardAdDelegate(
    placementId: String,
    private val activity: TaskActivity,
    model: AdsViewModel, pageId: String,
    referralType: Int,
    dialog: LoadingDialog
) : RewardAdStateDelegate(model, pageId, placementId, false, referralType, dialog) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (!isRewardArrived()) return
        // Prefers the ad's unique id and falls back to transId; a null or empty result skips the
        // completion call.
        val uniqueId = adEcpmInfo?.adUniqueId ?: transId
        if (!uniqueId.isNullOrEmpty()) {
            activity.viewModel.referralAdCompletion(uniqueId)
        }
    }
}
