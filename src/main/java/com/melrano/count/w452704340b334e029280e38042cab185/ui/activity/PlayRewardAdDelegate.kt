/*
 * Reports a rewarded video's outcome through one caller callback: a playback error reports false,
 * and on close the result follows whether the reward arrived, unless the shared notified flag
 * shows a result was already given.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

class PlayRewardAdDelegate(
    placementId: String,
    private val notifyOnce: (Boolean) -> Unit,
    private val activity: TaskActivity,
    private val notified: Ref.BooleanRef,
    model: AdsViewModel,
    pageId: String,
    dialog: LoadingDialog,
    onClosed: (Boolean) -> Unit
) : RewardAdStateDelegate(model, pageId, placementId, false, 0, dialog, onClosed) {
    override fun onVideoError(errMsg: String) {
        super.onVideoError(errMsg)
        notifyOnce(false)
    }

    /**
     * With no eCPM info the loading dialog is dismissed; a reward that arrived with non-null eCPM
     * info reports nothing here.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (adEcpmInfo == null) activity.dismissLoadingDialog()
        if (notified.element) return
        if (isRewardArrived()) {
            if (adEcpmInfo == null) notifyOnce(true)
        } else {
            notifyOnce(false)
        }
    }
}
