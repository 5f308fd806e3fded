/*
 * Reports the life of one interstitial ad to AdsViewModel.uploadAdBehavior and ties it to
 * IntersTimer. The caller invokes onAdRequest, and the SDK then calls onAdShow, onAdClick,
 * onSkippedVideo and onAdClose. Each of these stamps this instance's adUniqueId on the AdEcpmInfo
 * and, when the requestId is missing, its own request id. Showing cancels the countdown and
 * dismisses an optional loading dialog, and closing restarts the countdown when startTimer is set.
 */
package com.melrano.count.app.ad.adaction

import android.app.Dialog
import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdBehavior
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.Config
import com.melrano.count.app.ad.IntersTimer
import com.melrano.count.app.common.enum_.AdType
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.getMainHandler
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import java.util.UUID

/**
 * The class is open, and IntersTimer subclasses it with an empty body; startTimer decides whether
 * a close restarts the countdown.
 */
open class IntersAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = 0,
    private val loadingDialog: Dialog? = null,
    private val startTimer: Boolean = false
) : InterstitialAdListener {

    private val TAG = "IntersAdStateDelegate"
    protected val adUniqueId: String = UUID.randomUUID().toString()
    private val ksRequestId: String = AdIdGenerator.generateIdForKS()

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) return
        // Any shown interstitial stops the countdown, so its onFinish cannot request another ad. A
        // null info returns before this line, which leaves the timer running.
        IntersTimer.cancel()
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // Only onAdShow dismisses the dialog.
        loadingDialog?.dismiss()
        // The show report is posted on the main handler 100 ms later, after the dialog is
        // dismissed, and it reads adEcpmInfo at that time.
        getMainHandler().postDelayed({
            // Unlike the banner delegate, every interstitial report passes an empty groupId.
            viewModel.uploadAdBehavior(
                "", triggerPoint, AdBehavior.AD_SHOW.type,
                App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
            )
        }, 100)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) return
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_CLICK.type,
            App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    fun onAdRequest() {
        // No SDK info is passed to this method, so the info is built from the unique id, the
        // interstitial type code and Config.insertAdId as the placement.
        val adEcpmInfo = AdEcpmInfo()
        adEcpmInfo.adUniqueId = adUniqueId
        adEcpmInfo.adType = AdType.INTERSTITIAL.code.toString()
        adEcpmInfo.placementId = Config.insertAdId
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            "", triggerPoint,
            AdBehavior.AD_REQUEST.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {
    }

    override fun onSkippedVideo(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) return
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onSkippedVideo -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_SKIP.type,
            App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) return
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_CLOSE.type,
            App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
        // This runs after the close report. For example, when a timer-triggered ad closes, a new
        // 60 s countdown starts, and its expiry requests the next interstitial. A null info has
        // already returned above, so in that case there is no restart.
        if(startTimer) IntersTimer.start()
    }
}
