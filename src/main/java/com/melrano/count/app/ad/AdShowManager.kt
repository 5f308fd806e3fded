/*
 * Starts every ad through CsAdSdk with the placement ids held in Config, so before
 * Config.setAdConfig runs a null placement is passed. The splash, reward and interstitial calls
 * first tell their delegate onAdRequest, which uploads a request record, and then hand that same
 * delegate to the SDK as its listener. The preload calls only load, and native ads upload no
 * request record.
 */
package com.melrano.count.app.ad

import android.app.Activity
import android.view.ViewGroup
import com.cssky.adadapter.CsAdSdk
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.app.ad.adaction.SplashAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil

/** The app's one way to the ad SDK: each request is reported, then shown on the configured placement. */
object AdShowManager {
    private const val TAG = "AdShowManager"

    fun showSplashAd(activity: Activity, container: ViewGroup, listener: SplashAdStateDelegate) {
        listener.onAdRequest()
        CsAdSdk.showSplash(activity, container, Config.splashAdId, listener)
    }

    fun preRewardAd(activity: Activity) = CsAdSdk.loadReward(activity, Config.rewardAdId)

    fun preIntersAd(activity: Activity) = CsAdSdk.loadInterstitial(activity, Config.insertAdId)

    fun showRewardAd(activity: Activity, listener: RewardAdStateDelegate, isVip: Boolean) {
        listener.onAdRequest()
        CsAdSdk.showReward(activity, Config.rewardAdId, listener)
    }

    /** Members see no interstitials. */
    fun showIntersAd(activity: Activity?, listener: IntersAdStateDelegate, isVip: Boolean) {
        // A VIP user or a null activity returns before onAdRequest, so no request record is
        // uploaded for a skipped ad.
        if (isVip || activity == null) {
            LogUtil.d(TAG, "showIntersAd skipped: vip=$isVip activity=$activity")
            return
        }
        listener.onAdRequest()
        CsAdSdk.showInterstitial(activity, Config.insertAdId, listener)
    }

    /** A native ad in the container; members see none. */
    fun showNativeAd(activity: Activity, adContainer: ViewGroup, adStateDelegate: NativeAdStateDelegate, isVip: Boolean) {
        if (isVip) {
            // Clearing the container removes any ad view added to it earlier, so a VIP user sees
            // an empty slot.
            adContainer.removeAllViews()
            return
        }
        CsAdSdk.showNative(activity, adContainer, Config.nativeAdId, adStateDelegate)
    }
}
