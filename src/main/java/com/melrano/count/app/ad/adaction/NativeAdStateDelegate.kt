/*
 * Each instance is the listener for one native ad. groupId is a fresh id per instance unless one
 * is passed, and adUniqueId is fixed per instance, so the show, click and close of one ad share
 * both ids. Every report sends lookAdNum -1, isPreAd false and the app's package name. Load
 * failures are only logged, never uploaded.
 */
package com.melrano.count.app.ad.adaction

import com.cssky.adadapter.listener.NativeAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdBehavior
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import java.util.UUID

/** Reports a native ad's show, click and close through viewModel.uploadAdBehavior. */
open class NativeAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId()
) : NativeAdListener {
    private val adUniqueId = UUID.randomUUID().toString()

    private fun upload(behavior: AdBehavior, adEcpmInfo: AdEcpmInfo?) {
        // A null info returns with no report, since the record is built on it.
        adEcpmInfo ?: return
        // This overwrites adUniqueId on the object passed in, so all events of this delegate carry
        // the same id.
        adEcpmInfo.adUniqueId = adUniqueId
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, behavior.type, App.instance.packageName, -1, false, adEcpmInfo
        )
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) = upload(AdBehavior.AD_SHOW, adEcpmInfo)
    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) = upload(AdBehavior.AD_CLICK, adEcpmInfo)
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) = upload(AdBehavior.AD_CLOSE, adEcpmInfo)
    override fun onLoadFail(errMsg: String) {
        LogUtil.d("NativeAdStateDelegate", "onLoadFail -> $errMsg")
    }
}
