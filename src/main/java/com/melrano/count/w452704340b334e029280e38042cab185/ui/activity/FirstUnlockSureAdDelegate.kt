/*
 * Reward ad for the home unlock dialog. onReward records a valid reward in isComplete, and the
 * later onAdClose reads it. On a recorded reward it reports a progress behavior and adds progress
 * to the dialog. Otherwise it reports a failure and shows the dialog's failure state. So the
 * verdict depends on the reward callback arriving before the close callback.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.home.FirstUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * 首页看广告解锁
 */
class FirstUnlockSureAdDelegate(
    adType: Int,
    activity: MainActivity,
    private val dialog: FirstUnlockDialog,
    model: AdsViewModel,
    adId: String,
    sceneId: String,
    loadingDialog: LoadingDialog?
) : RewardAdStateDelegate(
    model,
    adId,
    sceneId,
    true,
    adType,
    loadingDialog
) {
    private val activity = activity
    /**
     * Once set to true it stays true; no code here resets it.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // The base close handling runs before the dialog is updated.
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_ADS_PROGRESS_UPDATE.value, "other", "userInto",
                "前置广告页",
                "前置进度更新", "", "", "首页", ""
            )
            dialog.addAds()
        } else {
            //关闭前未获得奖励，展示失败弹窗
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_ADS_FAIL.value, "other",
                "other", "前置广告页",
                "解锁失败", "", "", "首页", ""
            )
            dialog.fail()
        }

    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag as it was, so an earlier valid reward still counts.
        if (isRewardValid) {
            isComplete = true
        }
    }
}
