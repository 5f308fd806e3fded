package com.melrano.count.app.ui.fragment.square

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class SquareRewardCloseDelegate(
    private val fragment: SquareFragment,
    adsViewModel: AdsViewModel,
    eventPoint: String,
    generatedId: String,
    loadingDialog: LoadingDialog,
    callback: (Boolean) -> Unit
) : RewardAdStateDelegate(adsViewModel, eventPoint, generatedId, false, 0, loadingDialog, callback) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // The base close handling runs first; the behaviour record below is sent only when
        // isRewardArrived is not set once it returns.
        super.onAdClose(adEcpmInfo, transId)
        // Only a closed ad without the reward logs the failure.
        if (!isRewardArrived()) {
            fragment.viewModel.behaviorAdd(
                BehaviorTrigger.AI_SQUARE_EVENT.value,
                "other",
                "other",
                "广场页面",
                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                "自创角色解锁失败",
                "首页",
                ""
            )
        }
    }
}
