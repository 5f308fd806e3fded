/*
 * Reports a splash ad's lifecycle (request, show, click and close) to
 * AdsViewModel.uploadAdBehavior, tagged with a trigger point, group id, pre-ad flag and look
 * count. Each delegate instance creates its own unique ad id and fallback request id once. It
 * stamps these onto every AdEcpmInfo it reports, so all uploads from one instance share the same
 * ids. The class reports load results and show failures nowhere.
 */
package com.melrano.count.app.ad.adaction

import com.cssky.adadapter.listener.SplashAdListener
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
 * groupId defaults to a freshly generated id per instance unless the caller passes one to group
 * several ads together.
 */
open class SplashAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = -1,
) : SplashAdListener {

    /**
     * Written into every reported AdEcpmInfo, including the one built in onAdRequest, linking that
     * request to its later show, click and close uploads.
     */
    private val adUniqueId = UUID.randomUUID().toString()
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    fun onAdRequest() {
        // No SDK info exists yet at request time, so the delegate builds one with the splash type
        // code and configured placement id.
        val adEcpmInfo = AdEcpmInfo().apply {
            this.adUniqueId = this@SplashAdStateDelegate.adUniqueId
            adType = AdType.SPLASH.code.toString()
            this.placementId = Config.splashAdId
        }
        LogUtil.d("SplashAdStateDelegate", "onAdRequest -> adEcpmInfo: $adEcpmInfo")

        viewModel.uploadAdBehavior(
            groupId, triggerPoint,
            AdBehavior.AD_REQUEST.type,
            App.instance.packageName,
            lookAdNum, isPreAd, adEcpmInfo
        )
    }

    /**
     * Empty: neither load outcome is uploaded.
     */
    override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {
    }

    override fun onLoadFail(errMsg: String) {
    }

    override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {
        // A null info skips the upload entirely; click and close use the same early return.
        adEcpmInfo ?: return
        adEcpmInfo.adUniqueId = adUniqueId
        // A requestId of null, "" or "0" is replaced by ksRequestId; a value like "123" is kept.
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d("SplashAdStateDelegate", "showSuccess -> adEcpmInfo: $adEcpmInfo")
        // The show upload is posted to the main handler 100 ms later, while click and close upload
        // immediately.
        mainHandler.postDelayed({
            viewModel.uploadAdBehavior(
                groupId, triggerPoint,
                AdBehavior.AD_SHOW.type,
                App.instance.packageName,
                lookAdNum, isPreAd, adEcpmInfo
            )
        }, 100)

    }

    override fun onShowFail(errMsg: String) {
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?) {
        adEcpmInfo ?: return
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d("SplashAdStateDelegate", "clickAd -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            groupId, triggerPoint,
            AdBehavior.AD_CLICK.type,
            App.instance.packageName,
            lookAdNum, isPreAd, adEcpmInfo
        )
    }

    /**
     * closeType is not forwarded; every close is uploaded as AD_CLOSE.
     */
    override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {
        adEcpmInfo ?: return
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d("SplashAdStateDelegate", "adClose -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            groupId, triggerPoint,
            AdBehavior.AD_CLOSE.type,
            App.instance.packageName,
            lookAdNum, isPreAd, adEcpmInfo
        )
    }

}
