/*
 * Collects three device identifiers: an OAID through the oaid library, a UMID from the Umeng SDK
 * and a box ID from the Shumei SmAntiFraud SDK. Each is cached in SpUtil preferences and passed to
 * one registered listener per kind. startCollectDeviceId starts the OAID and box-ID fetches, and
 * initUMConfigure starts the UMID fetch. The get*Async methods store a listener and answer at once
 * when a valid value is already held. Otherwise fetch callbacks, retries and main-handler timeouts
 * race through notify methods, where a notified flag lets only the first outcome through.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common

import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.DeviceUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.mainHandler
import com.ishumei.smantifraud.SmAntiFraud
import com.umeng.commonsdk.UMConfigure
import java.util.Timer
import java.util.TimerTask

/**
 * oaid等获取工具
 */
object DeviceIDManager {
    /**
     * Each retry limit allows two attempts after the first, so a fetch makes at most three
     * attempts. A box-ID wait times out after 3000 ms and an OAID wait after 2000 ms.
     */
    private const val BOX_ID_MAX_RETRY = 2
    private const val BOX_ID_RETRY_DELAY_MS = 700L
    private const val OAID_MAX_RETRY = 2
    private const val OAID_RETRY_DELAY_MS = 400L
    private const val OAID_TIMEOUT_MS = 2000L
    private const val BOX_ID_TIMEOUT_MS = 3000L

    /**
     * Overwritten by the cache read and by every OAID callback, invalid results included, so
     * readers check it with DeviceUtil.isValidIdentity.
     */
    var oaid: String? = null

    @JvmField
    var umid: String? = null

    /**
     * Set only with a valid value in the SmAntiFraud success callback, and read by main-handler
     * runnables.
     */
    @Volatile
    var boxId: String? = null

    /**
     * 数美风控 回调
     */
    @Volatile
    private var smRiskListence: SmRiskListence? = null

    /**
     * oaid获取监听
     */
    private var oaidListener: OaidListener? = null

    /**
     * umid获取监听
     */
    private var umidListener: UmidListener? = null

    /**
     * Reset to 0 by fetchOaid, so the retry limit applies per fetch.
     */
    private var oaidRetry = 0

    private var boxIdRetry = 0

    /**
     * The first notify sets this flag. Only getOaidAsync clears it, when it starts a new wait.
     */
    @Volatile
    private var oaidNotified = false

    @Volatile
    private var boxIdNotified = false

    /**
     * Reports an error unless a success or error was already delivered for the current wait.
     */
    private val oaidTimeoutRunnable = Runnable {
        notifyOaidError("oaid timeout")
    }

    /**
     * A box-ID wait never ends in an error. On timeout it delivers the in-memory or cached box ID,
     * or an empty string when neither exists.
     */
    private val boxIdTimeoutRunnable = Runnable {
        notifyBoxId(boxId ?: cachedBoxId())
    }


    private fun cachedBoxId(): String {
        return SpUtil.getString(App.instance, "BOX_ID", "") ?: ""
    }

    fun startCollectDeviceId() {
        fetchOaid()
        fetchBoxId()
    }

    /**
     * The listener is stored even when answered at once, so a later notifyBoxId reaches it too.
     */
    fun getBoxIdAsync(boxIdListener: SmRiskListence?) {
        smRiskListence = boxIdListener
        if (DeviceUtil.isValidIdentity(boxId)) {
            boxIdListener?.getBoxId(boxId ?: "")
            return
        }
        LogUtil.d("awaiting boxId get>>>")
        // Reopens delivery. If retries were exhausted before any listener was set, the flag is
        // already true, and this timeout then delivers the fallback value after 3000 ms.
        boxIdNotified = false
        // Cancelling first keeps a single pending timeout when this is called repeatedly.
        mainHandler.removeCallbacks(boxIdTimeoutRunnable)
        mainHandler.postDelayed(boxIdTimeoutRunnable, BOX_ID_TIMEOUT_MS)
    }

    fun getOaidAsync(oaidListener: OaidListener?) {
        this.oaidListener = oaidListener
        if (DeviceUtil.isValidIdentity(oaid)) {
            oaidListener?.onSuccess(oaid ?: "")
            return
        }
        LogUtil.d("awaiting oaid get>>>")
        oaidNotified = false
        mainHandler.removeCallbacks(oaidTimeoutRunnable)
        mainHandler.postDelayed(oaidTimeoutRunnable, OAID_TIMEOUT_MS)
    }

    /**
     * The first caller among the success callback, retry exhaustion and the timeout wins. With no
     * listener the value is not delivered, yet the flag stays set until getBoxIdAsync clears it.
     */
    private fun notifyBoxId(value: String) {
        if (boxIdNotified) {
            return
        }
        boxIdNotified = true
        mainHandler.removeCallbacks(boxIdTimeoutRunnable)
        val listener = smRiskListence
        if (listener == null) {
            LogUtil.e("smRiskListence 为空，boxId 已赋值，等待 getBoxIdAsync 补发: " + value)
            return
        }
        listener.getBoxId(value)
    }

    private fun notifyOaidSuccess() {
        if (oaidNotified) {
            return
        }
        oaidNotified = true
        mainHandler.removeCallbacks(oaidTimeoutRunnable)
        oaidListener?.onSuccess(oaid ?: "")
    }

    private fun notifyOaidError(errorMsg: String?) {
        if (oaidNotified) {
            return
        }
        oaidNotified = true
        mainHandler.removeCallbacks(oaidTimeoutRunnable)
        oaidListener?.onError(errorMsg)
    }


    /**
     *
     * 缓存的oaid获取
     */
    fun getCacheOaid(): String? {
        // Replaces whatever OAID is held in memory with the cached one.
        oaid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_OAID")
        return oaid
    }

    /**
     * 缓存的umid获取
     */
    fun getCacheUmid(): String? {
        umid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_UMID")
        return umid
    }

    private fun fetchOaid() {
        LogUtil.e("fetchOaid>>>>>>>")
        getCacheOaid()
        // A valid cached OAID skips the library request entirely, and getOaidAsync then answers
        // from memory.
        if (DeviceUtil.isValidIdentity(oaid)) {
            return
        }
        oaidRetry = 0
        requestOaid()
    }

    private fun requestOaid() {
        DeviceID.getOAID(App.instance, object : IGetter {
            override fun onOAIDGetComplete(id: String?) {
                LogUtil.e("getOaid: $id")
                oaid = id
                if (DeviceUtil.isValidIdentity(oaid)) {
                    SpUtil.putString(App.instance, "KEY_CACHED_OAID", oaid ?: "")
                    notifyOaidSuccess()
                } else {
                    retryOaidOrGiveUp("oaid invalid")
                }
            }

            override fun onOAIDGetError(error: Exception?) {
                LogUtil.e("getOaid error: " + error?.message)
                retryOaidOrGiveUp(error?.message)
            }
        })
    }

    private fun retryOaidOrGiveUp(errorMsg: String?) {
        // Example: the first request fails, and retry 1 is sent 400 ms later. That fails, so retry
        // 2 follows. When the third request fails, oaidRetry is 2 and the error is reported. Once
        // a timeout has already notified, no further retry is scheduled.
        if (oaidRetry < OAID_MAX_RETRY && !oaidNotified) {
            oaidRetry += 1
            LogUtil.w("getOaid retry $oaidRetry, reason=$errorMsg")
            mainHandler.postDelayed({
                // Checked again because the timeout may report during the 400 ms gap.
                if (!oaidNotified) {
                    requestOaid()
                }
            }, OAID_RETRY_DELAY_MS)
            return
        }
        notifyOaidError(errorMsg)
    }

    fun initUMConfigure() {
        LogUtil.e("initUMConfigure>>>>>>>")
        // Consent is submitted as granted ahead of init, and UMID polling starts only after init.
        UMConfigure.submitPolicyGrantResult(App.instance, true)
        UMConfigure.init(
            App.instance,
            App.instance.resources.getString(R.string.um_appkey),
            App.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        fetchUmid()
    }

    /**
     * UMID获取
     */
    @Synchronized
    fun getUmidAsync(umidListener: UmidListener?) {
        // Shares the object lock with the polling task. No timeout is armed here, because the
        // outcome comes from the timers started in fetchUmid.
        this.umidListener = umidListener
        if (DeviceUtil.isValidIdentity(umid)) {
            umidListener?.onSuccess(umid ?: "")
            return
        }
        LogUtil.d("awaiting umid get>>>")
    }

    private fun fetchUmid() {
        getCacheUmid()
        if (DeviceUtil.isValidIdentity(umid)) {
            LogUtil.d("cache umid: $umid >>>")
            return
        }
        // Polls every 200 ms from the start. A separate timer cancels polling after 3000 ms; a
        // success cancels that timer, so the listener hears one outcome.
        val timer = Timer()
        val timeoutTimer = Timer()
        timer.schedule(object : TimerTask() {
            // Locked with getUmidAsync, so a listener set while the UMID arrives hears it once.
            override fun run() = synchronized(DeviceIDManager) {
                // True once the SDK returns any non-null string, even one that fails validation.
                val umidGot = getUmid()
                if (umidGot) {
                    umidListener?.onSuccess(umid ?: "")
                    LogUtil.e("Timer cancel; getUmid success: $umid")
                    this.cancel()
                    timer.cancel()
                    timeoutTimer.cancel()
                }
            }
        }, 0, 200)

        // After 3000 ms, polling stops and an error is reported. Polls at 0, 200 … 2800 ms make
        // about fifteen attempts before that.
        timeoutTimer.schedule(object : TimerTask() {
            override fun run() {
                //在规定时间内没有获取到UMID，取消定时器
                timer.cancel()
                timeoutTimer.cancel()
                LogUtil.e("Timer cancel; getUmid timeout")
                umidListener?.onError("getUmid timeout")
            }
        }, 3000)
    }

    private fun getUmid(): Boolean {
        umid = UMConfigure.getUMIDString(App.instance)
        LogUtil.e("getUmid: $umid")
        // Only valid UMIDs are cached, though any non-null UMID ends polling.
        umid?.let {
            if (DeviceUtil.isValidIdentity(it)) {
                SpUtil.putString(App.instance, "KEY_CACHED_UMID", it)
            }
            return true
        }
        return false
    }


    /**
     * 数美设备信息获取
     */
    private fun fetchBoxId() {
        // Registered before create, so the result of each create attempt reaches this callback.
        SmAntiFraud.registerServerIdCallback(object : SmAntiFraud.IServerSmidCallback {
            override fun onSuccess(boxId: String) {
                LogUtil.e("onSuccess boxId:", boxId)
                // An invalid box ID counts as a failure and consumes a retry.
                if (!DeviceUtil.isValidIdentity(boxId)) {
                    LogUtil.d("boxId invalid")
                    retryCreateSmAntiFraud(-1)
                    return
                }
                // Stored before notifying, so the timeout fallback and getBoxIdAsync see the new
                // value.
                this@DeviceIDManager.boxId = boxId
                SpUtil.putString(App.instance, "BOX_ID", boxId)
                notifyBoxId(boxId)
            }

            override fun onError(errCode: Int) {
                LogUtil.e("设备信息获取失败，onError: $errCode")
                retryCreateSmAntiFraud(errCode)
            }
        })
        boxIdRetry = 0
        createSmAntiFraud()
    }

    private fun createSmAntiFraud() {
        val option = SmAntiFraud.SmOption().apply {
            setOrganization(App.instance.resources.getString(R.string.sm_appid))
            setAppId("default")
            setPublicKey(App.instance.resources.getString(R.string.sm_key))
            setNotCollect(HashSet())
        }
        // SmAntiFraud.create runs on a new thread. A thrown exception is treated like a false
        // result and leads to a retry.
        Thread {
            val created = try {
                SmAntiFraud.create(App.instance, option)
            } catch (e: Exception) {
                LogUtil.e("数美设备信息:初始化异常 " + e.message)
                false
            }
            if (!created) {
                LogUtil.e("数美设备信息:初始化失败")
                retryCreateSmAntiFraud(-1)
            }
        }.start()
    }

    /**
     * Example: attempt 1 fails and schedules retry 1 after 700 ms. Attempt 2 fails and schedules
     * retry 2. Once attempt 3 fails, boxIdRetry is 2, so the fallback value is delivered instead
     * of another retry.
     */
    private fun retryCreateSmAntiFraud(errCode: Int) {
        if (boxIdNotified) {
            return
        }
        if (boxIdRetry < BOX_ID_MAX_RETRY) {
            boxIdRetry += 1
            LogUtil.w("数美设备信息:重试 $boxIdRetry, errCode=$errCode")
            mainHandler.postDelayed({
                if (!boxIdNotified) {
                    createSmAntiFraud()
                }
            }, BOX_ID_RETRY_DELAY_MS)
            return
        }
        notifyBoxId(boxId ?: cachedBoxId())
    }

    /**
     * Only listeners are dropped. Notified flags, retry counters and pending timeouts or timers
     * keep running, and any later outcome finds no listener.
     */
    fun cleanListener() {
        smRiskListence = null
        oaidListener = null
        umidListener = null
    }

    /**
     * errorMsg is nullable because it may carry an exception message.
     */
    interface OaidListener {
        fun onSuccess(oaid: String)
        fun onError(errorMsg: String?)
    }

    interface UmidListener {
        fun onSuccess(umid: String)
        fun onError(errorMsg: String)
    }

    interface SmRiskListence {
        fun getBoxId(boxId: String)
    }
}
