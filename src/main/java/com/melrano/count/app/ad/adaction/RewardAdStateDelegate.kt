package com.melrano.count.app.ad.adaction

import android.app.Dialog
import android.os.Bundle
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdBehavior
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.Config
import com.melrano.count.app.common.enum_.AdType
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.mainHandler
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import java.util.UUID

/**
 * Reports a reward ad's events through viewModel.uploadAdBehavior, dismisses the loading dialog
 * once the ad shows or fails, and calls onShowSuccess when it shows.
 */
open class RewardAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String? = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = 0,
    private val loadingDialog: Dialog? = null,
    private val onShowSuccess: ((Boolean) -> Unit?)? = null
) : RewardAdListener {
    private val TAG = "RewardAdStateDelegate"
    protected val adUniqueId: String = UUID.randomUUID().toString()
    private val ksRequestId: String = AdIdGenerator.generateIdForKS()

    /** Whether the ad's reward was granted (a valid onReward) before it closed. */
    var isRewardArrived = false
        private set

    private fun upload(behavior: AdBehavior, adEcpmInfo: AdEcpmInfo) {
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        viewModel.uploadAdBehavior(
            groupId ?: "", triggerPoint, behavior.type,
            App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    fun onAdRequest() {
        upload(AdBehavior.AD_REQUEST, AdEcpmInfo().apply {
            adType = AdType.REWARD.code.toString()
            placementId = Config.rewardAdId
        })
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        loadingDialog?.dismiss()
        onShowSuccess?.invoke(true)
        adEcpmInfo ?: return
        LogUtil.d(TAG, "onAdShow -> $adEcpmInfo")
        mainHandler.postDelayed({ upload(AdBehavior.AD_SHOW, adEcpmInfo) }, 100)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        upload(AdBehavior.AD_CLICK, adEcpmInfo)
    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        LogUtil.d(TAG, "onReward -> valid=$isRewardValid")
        if (isRewardValid) isRewardArrived = true
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        loadingDialog?.dismiss()
        adEcpmInfo ?: return
        upload(AdBehavior.AD_CLOSE, adEcpmInfo)
    }

    override fun onVideoError(errMsg: String) {
        LogUtil.w(TAG, "onVideoError -> $errMsg")
        loadingDialog?.dismiss()
    }
}
