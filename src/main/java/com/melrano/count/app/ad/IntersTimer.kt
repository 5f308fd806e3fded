/*
 * Runs one shared one-minute countdown that, when it expires, passes the current activity, the VIP
 * flag and a time-triggered interstitial listener to AdShowManager.showIntersAd. That listener is
 * built with startTimer = true, so closing its ad restarts the countdown, while any interstitial's
 * onAdShow cancels it. start replaces a running timer, and cancel stops it and drops it.
 */
package com.melrano.count.app.ad

import android.os.CountDownTimer
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil

/**
 * 插屏倒计时
 */
object IntersTimer {

    private const val TAG = "IntersTimer"
    private var countDownTimer: CountDownTimer? = null
    private var adShowReadied = false
    private val adsViewModel by lazy {App.adsViewModel}

    fun start() {
        countDownTimer?.cancel()
        // 60000 ms in total with 1000 ms ticks; the ticks only log.
        countDownTimer = object : CountDownTimer(60000, 1000){
            override fun onTick(millisUntilFinished: Long) {
                LogUtil.d(TAG, "onTick: ${millisUntilFinished}")
            }

            override fun onFinish() {
                LogUtil.d(TAG, "onFinish")
                AdShowManager.showIntersAd(
                    App.currentActivity,
                    object : IntersAdStateDelegate(adsViewModel, AdTrigger.AI_TIME_INTERS.value, startTimer = true) {

                    },
                    App.isVIP()
                )
            }
        }
        countDownTimer?.start()
        LogUtil.e("timer start>>>")
    }

    fun cancel() {
        LogUtil.e("timer cancel>>>")
        adShowReadied = false
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
