/*
 * Reports the life of one banner ad to AdsViewModel.uploadAdBehavior. The caller invokes
 * onAdRequest itself, and the ad SDK then calls onAdShow, onAdClick and onAdClose through
 * BannerAdListener. Every report carries the same groupId, trigger point, package name, lookAdNum
 * and isPreAd, and every AdEcpmInfo is stamped with this instance's adUniqueId, so events from one
 * instance can be matched.
 */
package com.melrano.count.app.ad.adaction

import com.cssky.adadapter.listener.BannerAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdBehavior
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.Config
import com.melrano.count.app.common.enum_.AdType
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.getMainHandler
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import java.util.UUID

/**
 * groupId defaults to a freshly generated id for each instance unless the caller passes one;
 * lookAdNum defaults to -1.
 */
open class BannerAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = -1
) : BannerAdListener {
    private val adUniqueId = UUID.randomUUID().toString()
    /**
     * A fallback request id, generated once per instance and used when the SDK gives no usable
     * requestId.
     */
    private val ksRequestId: String = AdIdGenerator.generateIdForKS()
    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // A null info means nothing is reported for this event.
        if (adEcpmInfo == null) return
        LogUtil.d("BannerAdStateDelegate", "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        // Null, "" and "0" all count as missing: a requestId of "0" becomes ksRequestId, while
        // "123" is kept.
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_CLICK.type,
            App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) return
        LogUtil.d("BannerAdStateDelegate", "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        // The upload runs on the main handler 100 ms later and reads adEcpmInfo at that point, so
        // changes made to it in the meantime are included.
        getMainHandler().postDelayed({
            viewModel.uploadAdBehavior(
                groupId, triggerPoint, AdBehavior.AD_SHOW.type,
                App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
            )
        }, 100)
    }

    fun onAdRequest() {
        // No SDK info is passed to this method, so a fresh AdEcpmInfo is filled with the unique
        // id, the banner type code and the configured banner placement.
        val adEcpmInfo = AdEcpmInfo()
        adEcpmInfo.adUniqueId = adUniqueId
        adEcpmInfo.adType = AdType.BANNER.code.toString()
        adEcpmInfo.placementId = Config.bannerAdId
        LogUtil.d("BannerAdStateDelegate", "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            groupId, triggerPoint,
            AdBehavior.AD_REQUEST.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) return
        LogUtil.d("BannerAdStateDelegate", "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_CLOSE.type,
            App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }
}
