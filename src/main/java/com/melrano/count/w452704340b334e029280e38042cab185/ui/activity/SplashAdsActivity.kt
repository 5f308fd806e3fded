/*
 * Runs the front-ad splash screen and then routes on to a guide screen or the main screen. If the
 * launching intent reports that configuration is not loaded yet, the ad SDK is initialised first,
 * onResume requests the configuration, and the allConfigResult observer builds the splash fragment
 * and starts the login chain. Otherwise the fragment is built at once from cached ad data. The
 * fragment talks back through one listener: showReward plays a rewarded ad that raises the
 * fragment's count on a valid reward, and complete records the view and calls routeAfterFrontAds,
 * which the routing flag guards so it runs once.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssky.splash.data.SplashAdData
import com.cssky.splash.fragment.SplashFragment
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.Config
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.getMainHandler
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ad.AdData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivitySplashAdsBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.BehaviorTracker
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.SplashViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import kotlinx.coroutines.launch

class SplashAdsActivity : BaseActivity<ActivitySplashAdsBinding, SplashViewModel>() {

    private val TAG = "SplashAdsActivity"
    var splashFragment: SplashFragment? = null
    private lateinit var splashListener: SplashFragment.SplashEventListener
    /**
     * Starts from the cached ad data and is replaced by the advertisement block when a
     * configuration result arrives.
     */
    private var adData: AdData? = AppDataManager.getAdData()
    /**
     * Stays "0" until the configuration supplies sys.ad.id, and is the value sent with login.
     */
    private var adId = "0"
    /**
     * Set from the intent extra or by the configuration observer; while false, every onResume asks
     * for the configuration again.
     */
    private var initAllConfigSuccess: Boolean = false
    /**
     * Generated once per activity instance and shared by every rewarded ad shown from this screen.
     */
    private val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Set on the first call to routeAfterFrontAds and never reset, so later completions cannot
     * start a second navigation.
     */
    private var routing: Boolean = false

    override fun getViewBinding(): ActivitySplashAdsBinding {
        return ActivitySplashAdsBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        // A missing extra counts as false, which takes the SDK-init path below.
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess", false)
        // Must be assigned before any fragment is created, because both creation paths pass it to
        // setSplashEventListener.
        splashListener = object : SplashFragment.SplashEventListener {
            override fun loadImg(img: ImageView, url: String?) {
                GlideUtil.loadSplashImage(
                    this@SplashAdsActivity,
                    url,
                    img
                )
            }

            override fun loadImg2(img: ImageView, url: String?) {
                GlideUtil.loadImage(this@SplashAdsActivity, url, img)
            }

            override fun setImg(img: ImageView) {

            }

            override fun showReward(hasLookAdNum: Int) {
                showRewardedVideoAd(hasLookAdNum)
            }

            override fun showToast(msg: String) {
                ToastUtil.showMessage(msg)
            }

            override fun jumpUrl() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CLICK_FLOAT_BTN.value,
                    "other",
                    "userClick",
                    "前置广告页",
                    "点击前置广告悬浮按钮",
                    "点击前置广告悬浮按钮",
                    "",
                    "启动页",
                    ""
                )
            }

            override fun complete() {
                // Marks that front ads were seen and increments the stored view count (for
                // example, 2 becomes 3) before routing.
                SpUtil.putBoolean(this@SplashAdsActivity, "FIRST_LOOK_ADS", true)
                val lookNum = SpUtil.getInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", 0)
                SpUtil.putInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", lookNum + 1)
                routeAfterFrontAds()
            }
        }
        // In this branch no fragment is added here; it appears only after onResume triggers
        // loadAllConfiguration and allConfigResult fires. The preload is posted to the main
        // handler because the SDK callback may arrive on another thread.
        if (!initAllConfigSuccess) {
            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
                getMainHandler().post {
                    preLoad()
                }
            }
        } else {
            preLoad()
            // Missing fields fall back to 3 ads and a 500 ms button cooldown; isMinor maps to true
            // only when it is exactly "0", so null or any other value gives false.
            splashFragment = SplashFragment.newInstance(
                SplashAdData(
                    adData?.numberOfAds ?: 3,
                    adData?.imageJson,
                    adData?.progressImageJson,
                    adData?.imageAdCountJson,
                    adData?.titleOfAds,
                    adData?.isMinor == "0",
                    adData?.buttonCooldown ?: 500L,
                    adData?.floatingTrafficDownloadUrl,
                    adData?.floatingTrafficIcon,
                    adData?.adultPromptText
                ), true
            )
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment)
        }
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,
            "other",
            "userInto",
            "前置广告页",
            "弹出前置广告",
            "",
            "",
            "首页",
            ""

        )
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.allConfigResult.observe(this, Observer { data ->
            LogUtil.d(TAG, "systemInfoResult: $data")
            // Setting this stops onResume from requesting the configuration again.
            initAllConfigSuccess = true
            data.sys?.ad?.let {
                Config.setAdConfig(it)
            }
            adData = data.advertisement
            adId = data.sys?.ad?.id ?: "0"
            // Stores a flag value of 1 under LOOK_ADS each time a configuration result arrives.
            SpUtil.putInt(this, "LOOK_ADS", 1)
            splashFragment = SplashFragment.newInstance(
                SplashAdData(
                    adData?.numberOfAds ?: 3,
                    adData?.imageJson,
                    adData?.progressImageJson,
                    adData?.imageAdCountJson,
                    adData?.titleOfAds,
                    adData?.isMinor == "0",
                    adData?.buttonCooldown ?: 500L,
                    adData?.floatingTrafficDownloadUrl,
                    adData?.floatingTrafficIcon,
                    adData?.adultPromptText
                ), true
            )
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment)
            val token = SpUtil.getString(this, "TOKEN")
            // Only whether the token is empty is logged, never its value.
            LogUtil.d(TAG, "token: " + if (TextUtils.isEmpty(token)) "empty" else "***")
            // With no stored token a login runs directly. A stored token is validated first, and
            // an invalid one falls back to login.
            if (TextUtils.isEmpty(token)) {
                handleLogin()
            } else {
                viewModel.loginValid()
            }

        })
        viewModel.loginValidResult.observe(this, Observer { data ->
            LogUtil.d(TAG, "loginValidResult: $data")
            // An invalid stored token falls back to a fresh login; a valid one goes straight to
            // the same four follow-up requests that a successful login makes.
            if (!data.valid) {
                handleLogin()
            } else {
                viewModel.openApp()
                viewModel.unlockConfigGetAll()
                viewModel.getAiIntimacy()
                viewModel.findUserInfo()
            }
        })
        viewModel.loginResult.observe(this, Observer { data ->
            LogUtil.d(TAG, "loginResult: $data")
            // Same follow-up requests as the valid-token path, so both routes leave the view model
            // in the same state.
            viewModel.openApp()
            viewModel.unlockConfigGetAll()
            viewModel.getAiIntimacy()
            viewModel.findUserInfo()
        })
        viewModel.userInfoResult.observe(this, Observer { data ->
            LogUtil.d(TAG, "userInfoResult: $data")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk()}")
        })
        viewModel.openAppResult.observe(this) { data ->
            LogUtil.d(TAG, "openAppResult: $data")
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,
                "other",
                "userInto",
                "广告页",
                "ad-广告",
                "",
                "",
                "启动页",
                ""
            )
        }
    }

    /**
     * 前置广告完成后刷新准入状态，再决定跳转强制引导页、引导页或首页。
     */
    private fun routeAfterFrontAds() {
        // Guard for repeated complete callbacks; the flag is set before the coroutine starts, so a
        // second call during the suspension also returns here.
        if (routing) return
        routing = true
        showLoadingDialog()
        lifecycleScope.launch {
            // The suspended refresh decides whether the forced guide takes priority over the
            // normal routing.
            val forceNext = viewModel.refreshGateAfterFrontAds()
            // The activity may have finished while suspended; returning here skips both the dialog
            // dismissal and the navigation.
            if (isFinishing || isDestroyed) return@launch
            dismissLoadingDialog()
            when {
                forceNext -> {
                    LogUtil.d(TAG, "front ads done -> force guide")
                    BehaviorTracker.track(
                        BehaviorTrigger.AI_FORCE_AD_COMPLETE,
                        "other",
                        "前置广告页",
                        ""
                    )
                    startActivity(Intent(this@SplashAdsActivity, VestForceGuideActivity::class.java))
                }
                // A stored GUIDANCE of 0, which is also the default when the key is absent, sends
                // the user to the first guidance screen.
                SpUtil.getInt(this@SplashAdsActivity, "GUIDANCE", 0) == 0 -> {
                    startActivity(Intent(this@SplashAdsActivity, GuidanceActivity1::class.java))
                }
                else -> {
                    startActivity(Intent(this@SplashAdsActivity, MainActivity::class.java))
                }
            }
            // Finishing after starting the next screen removes the splash screen from the back
            // stack in every branch.
            finish()
        }
    }

    private fun handleLogin() {
        // Login is requested only once a non-null box id is available; a null id ends the chain
        // here with no login.
        loadBoxId { boxId ->
            if (boxId != null) {
                viewModel.login(adId)
            }
        }
    }


    private fun showRewardedVideoAd(hasLookAdNum: Int) {
        // The loading dialog is also handed to the delegate.
        showLoadingDialog()
        val trigger = AdTrigger.AI_FIRST_REWARDED.value
        // The count passed is one more than the ads already watched, so with 2 watched the
        // delegate receives 3; the final false is passed as the last argument to showRewardAd.
        AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(
            adsViewModel,
            trigger,
            adGroupId,
            true,
            hasLookAdNum + 1,
            getLoadingDialog()
        ) {

            // Set only by a valid reward callback and read when the ad closes, so closing without
            // a valid reward leaves the count unchanged.
            var isComplete = false
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                // Callbacks are removed on every close, and the count is raised only when the
                // reward was valid.
                this@SplashAdsActivity.splashFragment?.removeCallback()
                if (isComplete) this@SplashAdsActivity.splashFragment?.addNum()

            }

            override fun onReward(
                adEcpmInfo: AdEcpmInfo?,
                transId: String?,
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)

                if (isRewardValid) {
                    isComplete = true
                }
            }
        }, false)
    }


    private fun switchFragment(targetFragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        // Precondition: the fragment must be non-null, because the non-null assertion throws
        // otherwise; each call adds a fragment on top of any already in the frame rather than
        // replacing it.
        transaction.add(R.id.frame_layout, targetFragment!!)
        transaction.commit()
    }

    private fun preLoad() {


        // The rewarded ad is preloaded at once, and the interstitial 300 ms later on the main
        // handler.
        AdShowManager.preRewardAd(this)
        getMainHandler().postDelayed({
            // 预加载插屏广告
            AdShowManager.preIntersAd(this)
        }, 300)


    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
        // Keeps retrying the configuration load on every resume until a result has set the flag.
        if (!initAllConfigSuccess) {
            viewModel.loadAllConfiguration()
        }
        // Refreshes the fragment on each resume, for example after returning from a rewarded ad;
        // it does nothing before the fragment exists.
        splashFragment?.updata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the fragment's pending callbacks so none run after the activity is destroyed.
        splashFragment?.removeCallback()
    }


}
