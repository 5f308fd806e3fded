/*
 * Drives app start-up: it loads configuration, logs in or checks a saved token, may show a splash
 * ad and then routes to the next screen. Several timers share mainHandler: a 100 ms progress tick
 * that forces goMain at 7 s, a 3 s fallback that starts login if configuration is late, and
 * bounded retry loops inside goMain. Both login success paths set loginFinished and request user
 * info, and that result either shows the splash ad or calls goMain. The jumped flag makes goMain
 * and showSplashAd no-ops once navigation has been chosen.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.Config
import com.melrano.count.app.ad.adaction.SplashAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.DeviceIDManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ClipboardUtils
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.DeviceUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.NetworkUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.mainHandler
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ad.AdData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivitySplashBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestGateManager
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.SplashViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/** 配置兜底超时（毫秒） */
private const val CONFIG_FALLBACK_MS = 3_000L

/** 最多等待次数 */
private const val GATE_WAIT_MAX = 10

/** 每次等待间隔（毫秒） */
private const val GATE_WAIT_MS = 300L

/**
 * Clipboard text counts as an invite code only if it has exactly this many characters after
 * trimming.
 */
private const val INVITE_CODE_LENGTH = 8

class SplashActivity : BaseActivity<ActivitySplashBinding, SplashViewModel>(),
    View.OnClickListener {
    val TAG = "SplashActivity"
    /**
     * Milliseconds counted by updatePBRunnable, which adds 100 per tick.
     */
    private var updatePBTime = 0
    private val TIME_MAX = 7000 // 限制进度条最大时间
    /**
     * Filled from configuration; if it is still null when goMain navigates, a default with
     * statusType "3" is created.
     */
    private var adData: AdData? = null
    /**
     * Forwarded to SplashAdsActivity so that screen knows whether configuration loaded.
     */
    private var initAllConfigSuccess: Boolean = false
    /**
     * Read from the configuration's ad id, with "0" as the default, and passed to loginByIdentity.
     */
    private var adId = "0"
    /**
     * Set once a destination is chosen; after that goMain and showSplashAd return at once.
     */
    private var jumped = false
    /**
     * Shared by the configuration observer and the fallback runnable so only one of them starts
     * login or the token check; startLogin(force = true) bypasses it.
     */
    private var loginStarted = false
    /**
     * Makes the clipboard check run once per activity instance.
     */
    private var clipboardInviteChecked = false
    /**
     * The code sent to inviteBind, saved to preferences only when binding succeeds.
     */
    private var clipboardInviteCode: String? = null

    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): ActivitySplashBinding =
        ActivitySplashBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    // 进度条更新任务
    private val updatePBRunnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                updatePBTime += 100 // 每次加100毫秒
                // Progress equals elapsed time divided by 70, so 3500 ms shows 50 and 7000 ms
                // shows 100.
                binding.progressBar.progress = updatePBTime / 70
                // At 7000 ms the runnable calls goMain and stops rescheduling itself.
                if (updatePBTime >= TIME_MAX) {
                    // 时间为7秒就跳转
                    goMain()
                    return
                }
                mainHandler.postDelayed(this, 100)
            }
        }
    }

    override fun initData() {
        // Configuration and the gate result are both requested at once; the gate is fetched again
        // after login succeeds.
        viewModel.loadAllConfiguration()
        LogUtil.d(TAG, "initData -> prefetch vest gate")
        viewModel.fetchVestGate()
        LogUtil.d(TAG, "initData -> ")
        // 更新进度条
        mainHandler.postDelayed(updatePBRunnable, 100)

        // Starts login after 3 s if configuration has not arrived by then.
        mainHandler.postDelayed(configFallbackRunnable, CONFIG_FALLBACK_MS)

        App.instance.initWebAd(bgWebView)
    }
    private val configFallbackRunnable = Runnable {
        // Does nothing if the configuration observer already began login or token validation.
        if (!loginStarted) {
            LogUtil.w(TAG, "loadAllConfiguration not ready, continue login")
            startLogin()
        }
    }


    private fun startLogin(force: Boolean = false) {
        // Without force, a second call is ignored; force is needed after an invalid token because
        // loginStarted is already true.
        if (loginStarted && !force) return
        loginStarted = true
        // Login begins only after the box id callback arrives; handleLogin then gathers the other
        // identifiers.
        DeviceIDManager.getBoxIdAsync(object : DeviceIDManager.SmRiskListence {
            override fun getBoxId(boxId: String) {
                handleLogin()
            }
        })
    }


    override fun initObserver() {
        super.initObserver()
        viewModel.allConfigResult.observe(this) { allConfig ->
            LogUtil.d(TAG, "systemInfoResult: $allConfig")
            initAllConfigSuccess = true
            val systemInfo = allConfig.sys
            // The ad configuration is set before the ad SDK is initialised.
            systemInfo?.ad?.let {
                Config.setAdConfig(it)
            }
            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
            }

            adData = allConfig.advertisement
            adId = allConfig.sys?.ad?.id ?: "0"
            SpUtil.putInt(this, "LOOK_ADS", 1)
            allConfig.advertisement?.openScreenImage?.let {
                // The logo is hidden only once the opening image has loaded into loadImg.
                GlideUtil.loadImage(this, it, binding.loadImg) {
                    binding.logo.visibility = View.GONE
                }
            }

            // 有 Token 执行 token 有效性验证，否则只执行登录
            val token = SpUtil.getString(this, "TOKEN")
            LogUtil.d(TAG, "token present: ${!TextUtils.isEmpty(token)}")
            // If the fallback already started login, this result only updates ad data and does not
            // start a second login.
            if (loginStarted) {
                LogUtil.d(TAG, "login already started by fallback")
                return@observe
            }
            // No saved token means a fresh login. A saved token is validated instead, and
            // loginStarted is set so the fallback cannot start a login in parallel.
            if (TextUtils.isEmpty(token)) {
                startLogin()
            } else {
                loginStarted = true
                viewModel.loginValid()
            }
        }
        viewModel.loginValidResult.observe(this) { loginValid ->
            LogUtil.d(TAG, "loginValidResult: $loginValid")
            // An invalid token is cleared and a login is forced, because loginStarted is already
            // true from the validation.
            if (!loginValid.valid) {
                viewModel.clearToken()
                startLogin(force = true)
            } else {
                // A valid token runs the same follow-up requests as the fresh-login path,
                // including findUserInfo, whose result drives navigation.
                loginFinished = true
                viewModel.openApp();
            viewModel.unlockConfigGetAll();
            viewModel.getAiIntimacy();
            viewModel.findUserInfo()
            viewModel.fetchVestGate()
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_APP_START.value,
                "other",
                "userInto",
                "启动页",
                "启动APP",
                "",
                "",
                "启动页",
                ""
            )

                // Failures in this init are logged and do not stop start-up.
                if (loginValid.isInitUmid) {
                    try {
                        DeviceIDManager.initUMConfigure()
                    } catch (e: Exception) {
                        LogUtil.e(TAG, "initUMConfigure error: ${e.message}")
                    }
                }
            }
        }
        viewModel.loginResult.observe(this) { loginResult ->
            LogUtil.d(TAG, "loginResult: $loginResult")
            // Any emitted login result marks login as finished, which ends goMain's wait for
            // login.
            loginFinished = true
            SpUtil.putBoolean(this, "KEY_FIRST_OPEN", false) //第一次登录成功设置为false
            viewModel.openApp();
            viewModel.unlockConfigGetAll();
            viewModel.getAiIntimacy();
            viewModel.findUserInfo();
            viewModel.fetchVestGate()
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_APP_START.value,
                "other",
                "userInto",
                "启动页",
                "启动APP",
                "",
                "",
                "启动页",
                ""
            )

            if (loginResult.umInit) {
                try {
                    DeviceIDManager.initUMConfigure()
                } catch (_: Exception) {
                }
            }
            // Channel ids are saved only when present, so an empty result keeps the earlier stored
            // values.
            if (!loginResult.channelId.isNullOrEmpty()) {
                SpUtil.putString(this, "KEY_CHANNEL", loginResult.channelId)
                LogUtil.d(TAG, "channel saved: ${loginResult.channelId}")
            }
            if (!loginResult.subChannelId.isNullOrEmpty()) {
                SpUtil.putString(this, "KEY_SUB_CHANNEL_ID", loginResult.subChannelId)
                LogUtil.d(TAG, "subChannelId saved: ${loginResult.subChannelId}")
            }
        }
        viewModel.getAiIntimacyResult.observe(this) { getAiIntimacyResult ->
            LogUtil.d(TAG, "getAiIntimacyResult: $getAiIntimacyResult")
        }
        viewModel.userInfoResult.observe(this) { userInfoBeanResponse ->
            LogUtil.d(TAG, "userInfoResult: $userInfoBeanResponse")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk()}")
            // The clipboard invite check and greeting trigger run before the branch.
            bindClipboardInviteCode()
            viewModel.greetingTrigger()

            // The splash ad is tried only when App.isNoRisk() is true; otherwise the flow goes
            // straight to goMain.
            if (App.isNoRisk()) {
                // 闪屏广告
                showSplashAd()
            } else {
                goMain()
            }
        }

        viewModel.unlockConfigGetAllResult.observe(this) { unlockConfigGetAllResult ->
            LogUtil.d(TAG, "unlockConfigGetAllResult: $unlockConfigGetAllResult")
        }

        viewModel.inviteBindResult.observe(this) { inviteBindResult ->
            LogUtil.d(TAG, "inviteBindResult: $inviteBindResult")
            // The code is stored only on success, so a failed bind is tried again on a later
            // launch when the saved value still differs.
            if (inviteBindResult.success) {
                SpUtil.putString(this, "clipboard_invite_code", clipboardInviteCode)
            }
        }
        viewModel.openAppResult.observe(this) { openAppResult ->
            LogUtil.d(TAG, "openAppResult: $openAppResult")
        }
        viewModel.errorState.observe(this) {
            LogUtil.d(TAG, "errorState: $it")
        }
    }
    /**
     * Set by either login success path; goMain waits for it only a bounded number of times.
     */
    private var loginFinished = false
    /**
     * goMain retry counters: up to 5 network waits, 3 login waits and GATE_WAIT_MAX gate waits.
     */
    private var goMainRetry = 0
    private var waitLoginRetry = 0
    private var gateWaitRetry = 0

    private fun handleLogin() {
        // A successful oaid leads to login type 0. On failure the umid is tried: a valid umid
        // gives type 1, and an invalid umid or an error gives type 2.
        DeviceIDManager.getOaidAsync(object : DeviceIDManager.OaidListener {
            override fun onSuccess(oaid: String) {
                LogUtil.d(TAG, "getOaidAsync: $oaid")
                triggerLogin(0)
            }

            override fun onError(errorMsg: String?) {
                LogUtil.d(TAG, "getOaidAsync: $errorMsg")
                DeviceIDManager.initUMConfigure()
                DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
                    override fun onSuccess(umid: String) {
                        LogUtil.d(TAG, "getUmidAsync: $umid")
                        if (DeviceUtil.isValidIdentity(umid)) {
                            triggerLogin(1)
                            return
                        }
                        triggerLogin(2)
                    }

                    override fun onError(errorMsg: String) {
                        LogUtil.d(TAG, "getUmidAsync: $errorMsg")
                        triggerLogin(2)
                    }
                })
            }
        })
    }

    // loginType: 0 = oaid, 1 = umid, 2 = fallback
    private fun triggerLogin(loginType: Int) {
        // The login type and the three identifiers only feed the log line; every path sends the
        // same loginByIdentity request with adId.
        val oaid = DeviceIDManager.oaid ?: ""
        val umid = DeviceIDManager.umid ?: ""
        val boxId = DeviceIDManager.boxId ?: ""
        LogUtil.d(
            TAG,
            "triggerLogin source=$loginType oaid=${oaid.isNotEmpty()} umid=${umid.isNotEmpty()} boxId=${boxId.isNotEmpty()}"
        )
        viewModel.loginByIdentity(adId, true)
    }

    private fun goMain() {
        if (jumped) return
        LogUtil.d(TAG, "goMain -> ")
        // Progress is shown as complete and the tick is stopped before any waiting starts.
        binding.progressBar.progress = 100
        mainHandler.removeCallbacks(updatePBRunnable)

        // With no network, a toast is shown and goMain retries every 2 s, up to 5 times (10 s);
        // after that it continues as if connected.
        if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            ToastUtil.showMessage("网络未连接")
            if (goMainRetry < 5) {
                goMainRetry++
                mainHandler.postDelayed({ goMain() }, 2000)
                return
            }
        }

        // Wait for the login result first.
        if (!loginFinished && waitLoginRetry < 3) {
            // The login wait adds at most 3 × 1000 ms before moving on without a login result.
            waitLoginRetry++
            LogUtil.d(TAG, "waiting login result before goMain, retry=$waitLoginRetry")
            mainHandler.postDelayed({ goMain() }, 1000)
            return
        }

        // Users flagged for the forced guide skip the rest and go to VestForceGuideActivity.
        if (VestGateManager.isForceGuideUser()) {
            jumped = true
            LogUtil.d(TAG, "goMain -> force guide activity")
            startActivity(Intent(this, VestForceGuideActivity::class.java))
            finish()
            return
        }

        // Wait for the home-gate result before entering the main page.
        if (VestGateManager.needForceGuide == null && gateWaitRetry < GATE_WAIT_MAX) {
            // A null needForceGuide means the gate result is still pending; the wait is at most 10
            // × 300 ms = 3 s before continuing.
            gateWaitRetry++
            LogUtil.d(TAG, "waiting home-gate result before goMain, retry=$gateWaitRetry")
            mainHandler.postDelayed({ goMain() }, GATE_WAIT_MS)
            return
        }

        if (!jumped) {
            jumped = true
            // A default AdData with statusType "3" sends selectGender through its main routing
            // branch.
            if (adData == null) {
                adData = AdData().apply { numberOfAds = 3 }
                adData?.statusType = "3"
            }
            selectGender()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun bindClipboardInviteCode() {
        if (clipboardInviteChecked) {
            return
        }
        clipboardInviteChecked = true

        // For example " ABCD1234 " trims to 8 characters and goes on; a 7-character clip is
        // skipped.
        val code = ClipboardUtils.getClipText(this)?.trim().orEmpty()
        if (code.length != INVITE_CODE_LENGTH) {
            LogUtil.d(TAG, "clipboard invite code skipped, length=${code.length}")
            return
        }

        val saved = SpUtil.getString(this, "clipboard_invite_code")
        // A code equal to the last successfully bound one is not sent again.
        if (code == saved) {
            LogUtil.d(TAG, "clipboard invite code already bound: $code")
            return
        }

        clipboardInviteCode = code
        LogUtil.d(TAG, "bind clipboard invite code: $code")
        viewModel.inviteBind(code)
    }

    override fun onClick(v: View) {

    }

    /**
     * 闪屏广告
     */
    private fun showSplashAd() {
        if (jumped) {
            LogUtil.d(TAG, "showSplashAd skipped, already goMain")
            return
        }
        LogUtil.d(TAG, "showSplashAd")
        // A load failure, a show failure or closing the ad each end in goMain. Until the ad shows,
        // the 7 s progress timer can still call goMain.
        AdShowManager.showSplashAd(
            this,
            binding.openAds,
            object : SplashAdStateDelegate(adsViewModel, AdTrigger.AI_LOAD_SPLASH.value) {
                override fun onLoadSuccess(ecpm: AdEcpmInfo?) {
                    super.onLoadSuccess(ecpm)
                    ecpm ?: return
                    LogUtil.d(TAG, "loadSuccess: $ecpm")
                }

                override fun onLoadFail(posId: String) {
                    super.onLoadFail(posId)
                    LogUtil.d(TAG, "loadFail")
                    // The reward ad is preloaded before leaving the splash screen.
                    AdShowManager.preRewardAd(this@SplashActivity)
                    goMain()
                }

                override fun onShowSuccess(ecpm: AdEcpmInfo?) {
                    super.onShowSuccess(ecpm)
                    // Once the ad is visible the progress tick stops, so the 7 s limit no longer
                    // cuts it short.
                    mainHandler.removeCallbacks(updatePBRunnable)

                    AdShowManager.preRewardAd(this@SplashActivity)
                    ecpm ?: return
                    LogUtil.d(TAG, "showSuccess: $ecpm")
                    binding.progressBar.visibility = View.GONE
                    binding.logo.visibility = View.GONE
                }

                override fun onShowFail(posId: String) {
                    super.onShowFail(posId)
                    LogUtil.d(TAG, "showFail: $posId")
                    goMain()
                }

                override fun onAdClick(ecpm: AdEcpmInfo?) {
                    super.onAdClick(ecpm)
                    ecpm ?: return
                    LogUtil.d(TAG, "clickAd")
                }

                override fun onAdClose(closeType: Int, ecpm: AdEcpmInfo?) {
                    super.onAdClose(closeType, ecpm)
                    goMain()
                }
            })
    }

    private fun selectGender() {
        if (adData != null) {
            // With statusType "3", the front ad screen opens only for a no-risk, non-VIP user when
            // AppDataManager allows it; otherwise the GUIDANCE preference picks between the guide
            // and the main screen.
            if (adData?.statusType == "3") {
                val isNoRisk= App.isNoRisk()
                val isFirst = SpUtil.getBoolean(this, "FIRST_LOOK_ADS", false)
                val isShowAd=AppDataManager.isShowFrontAd(false)
                LogUtil.d(
                    TAG,
                    "isNoRisk: $isNoRisk ,isFirst: $isFirst,isShowAd: $isShowAd"
                )
                if (isNoRisk && isShowAd && !App.isVIP()) { // 打开前台广告页
                    //进入开屏广告
                    val intent = Intent(this, SplashAdsActivity::class.java)
                        .putExtra("initAllConfigSuccess", initAllConfigSuccess)
                    startActivity(intent)
                } else { //不需要直接进主页
                    // A GUIDANCE value of 0, which is also the default when unset, opens the guide
                    // screen.
                    if (SpUtil.getInt(
                            this@SplashActivity,
                            "GUIDANCE",
                            0
                        ) == 0
                    ) {
                        // 进入引导页
                        startActivity(Intent(this@SplashActivity, GuidanceActivity1::class.java))
                    } else {
                        // 进入主页
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    }
                }
                // Each destination in this branch closes the splash screen.
                finish()
            } else {
                // Any other statusType opens MainActivity.
                startActivity(
                    Intent(
                        this@SplashActivity,
                        MainActivity::class.java
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the progress tick and the config fallback and clears the DeviceIDManager
        // listeners.
        mainHandler.removeCallbacks(updatePBRunnable)
        mainHandler.removeCallbacks(configFallbackRunnable)
        DeviceIDManager.cleanListener()
    }
}
