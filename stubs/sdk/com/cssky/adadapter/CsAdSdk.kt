// Stand-in for the cssky ad SDK: the entry the app's ad layer calls. No ad network is reached:
// splash and native loads answer "no fill"; a reward or interstitial is a blank ad that is shown
// and closed at once, with the callbacks the app listens to, each posted on the main looper.
package com.cssky.adadapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.listener.NativeAdListener
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.listener.SplashAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import java.util.UUID

object CsAdSdk {
    private const val TAG = "CsAdSdk"
    private const val NO_FILL = "no fill"

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun blankAdInfo(adType: String, placementId: String?) = AdEcpmInfo().apply {
        requestId = UUID.randomUUID().toString()
        this.adType = adType
        this.placementId = placementId
        adNetworkId = "stand-in"
        ecpm = "0"
    }

    fun init(context: Context, appId: String?, callback: () -> Unit) {
        Log.d(TAG, "init appId=$appId")
        post(callback)
    }

    fun showSplash(activity: Activity, container: ViewGroup, placementId: String?, listener: SplashAdListener) {
        Log.d(TAG, "showSplash placementId=$placementId: $NO_FILL")
        post { listener.onLoadFail(NO_FILL) }
    }

    /** Preload: no ad network answers, so nothing is held for [placementId]. */
    fun loadReward(activity: Activity, placementId: String?) {
        Log.d(TAG, "loadReward placementId=$placementId: $NO_FILL, nothing loaded")
    }

    /** Preload: no ad network answers, so nothing is held for [placementId]. */
    fun loadInterstitial(activity: Activity, placementId: String?) {
        Log.d(TAG, "loadInterstitial placementId=$placementId: $NO_FILL, nothing loaded")
    }

    fun showReward(activity: Activity, placementId: String?, listener: RewardAdListener) {
        val info = blankAdInfo("reward", placementId)
        val transId = UUID.randomUUID().toString()
        Log.d(TAG, "showReward blank ad $info, transId=$transId")
        post { listener.onAdShow(info, transId) }
        post { listener.onReward(info, transId, true, 0, null) }
        post { listener.onAdClose(info, transId) }
    }

    fun showInterstitial(activity: Activity?, placementId: String?, listener: InterstitialAdListener) {
        if (activity == null) {
            Log.d(TAG, "showInterstitial without an activity: nothing shown")
            return
        }
        val info = blankAdInfo("interstitial", placementId)
        val transId = UUID.randomUUID().toString()
        Log.d(TAG, "showInterstitial blank ad $info, transId=$transId")
        post { listener.onAdShow(info, transId) }
        post { listener.onAdClose(info, transId) }
    }

    fun showNative(activity: Activity, container: ViewGroup?, placementId: String?, listener: NativeAdListener) {
        Log.d(TAG, "showNative placementId=$placementId: $NO_FILL")
        post { listener.onLoadFail(NO_FILL) }
    }
}
