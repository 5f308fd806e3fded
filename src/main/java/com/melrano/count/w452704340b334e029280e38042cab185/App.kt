/*
 * Sets up process-wide state at launch: it records itself as App.instance, tracks the resumed
 * activity through lifecycle callbacks and starts device id collection. Its companion holds what
 * outlives any screen: the shared ads and splash view models and the signed-in user. It also has
 * lookups that read instance, so these work only after onCreate has run.
 */
package com.melrano.count.w452704340b334e029280e38042cab185

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.webkit.WebView
import com.cssky.adadapter.CsAdSdk
import com.melrano.count.app.ad.Config
import com.melrano.count.w452704340b334e029280e38042cab185.common.DeviceIDManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.SplashViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set before anything else, since channel and other readers of App.instance fail
        // on an uninitialized lateinit until it runs.
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            override fun onActivityPaused(activity: Activity) {
                // The field is cleared only when the paused activity is still the recorded one, so
                // a newer screen that is already recorded is never erased.
                if (currentActivity === activity) currentActivity = null
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        DeviceIDManager.startCollectDeviceId()
    }

    /** Starts the ad SDK with the configured ad account. */
    fun initADSDK(onReady: () -> Unit) {
        CsAdSdk.init(this, Config.appId, onReady)
    }

    /** Readies the page's background WebView for web ads. */
    fun initWebAd(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Loads an empty page so the view has a document once scripts and DOM storage are on.
        webView.loadUrl("about:blank")
    }

    companion object {
        lateinit var instance: App
            private set

        /** The screen in front, for ads that show over whatever the user is on. */
        var currentActivity: Activity? = null
            private set

        /**
         * Lazy and held by the companion, so every caller shares one instance that is not tied to
         * any screen's lifecycle.
         */
        val adsViewModel: AdsViewModel by lazy { AdsViewModel() }
        val loginViewModel: SplashViewModel by lazy { SplashViewModel() }

        /** The signed-in user's profile, once loaded. */
        var userInfo: UserInfoData? = null

        val channel: String get() = instance.getString(R.string.channel)

        /**
         * Answers false while userInfo is null, that is, before a profile is loaded.
         */
        fun isVIP(): Boolean = userInfo?.isVip == true

        fun isNoRisk(): Boolean = userInfo?.isNoRisk == true
    }
}
