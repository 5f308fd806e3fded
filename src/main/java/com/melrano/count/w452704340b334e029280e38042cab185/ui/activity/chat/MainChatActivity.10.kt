package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ChatBgmPlayer
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatSettingsData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    lateinit var aiAdConfigId: String
    private var isTimerCompleted: Boolean = false

    private var isTimerPaused: Boolean = false // 标记：计时是否因无操作暂停

    private val handler = Handler(Looper.getMainLooper())
    private var timerRunnable: Runnable? = null
    private var inactivityRunnable: Runnable? = null // 1分钟无操作计时器
    private var timerTotalSeconds: Int = 0
    private var timerElapsedSeconds: Int = 0
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private var chatBgmUrl: String? = null
    private var chatSettingsDirty: Boolean = false

    /**
     * 陪伴计时器
     */
    private fun setOnLineTimer() {
        val intimacyConfig = AppDataManager.intimacyConfigData ?: return
        val singleDurationMinutes = intimacyConfig.companionSingleDuration
        // A zero or negative duration would make timerTotalSeconds 0, and the progress division
        // above would break, so the timer is not started at all.
        if (singleDurationMinutes <= 0) return

        // For example, a 5-minute duration becomes 300 ticks of one second each.
        timerTotalSeconds = singleDurationMinutes * 60
        timerElapsedSeconds = 0
        isTimerCompleted = false

        binding.progressBar.max = 10000
        binding.progressBar.progress = 0
        binding.progressBarTv.text = "陪伴"
        startTimerCycle()
    }

    private fun startTimerCycle() {
        // 重置状态
        timerElapsedSeconds = 0
        isTimerCompleted = false
        isTimerPaused = false

        // 清除之前的计时器
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }

        // 新建计时器
        timerRunnable = object : Runnable {
            override fun run() {
                // ✅ 这里不需要再判断暂停了，因为暂停时我们使用 removeCallbacks 停止了 Runnable
                timerElapsedSeconds++


                // 进度百分比 × 10000
                val progressPercent = (timerElapsedSeconds.toFloat() / timerTotalSeconds * 10000).toInt()
                // The bar runs on a 0–10000 scale, i.e. hundredths of a percent. With a 30-minute
                // duration (1800 s), 90 elapsed seconds gives 90 / 1800 × 10000 = 500, shown as
                // 5%.
                binding.progressBar.progress = progressPercent.coerceAtMost(10000)

                if (timerElapsedSeconds >= timerTotalSeconds) {
                    isTimerCompleted = true
                    // Once complete, the inactivity callback must not fire pauseOnlineTimer.
                    // resetInactivityTimer also returns early from now on.
                    inactivityRunnable?.let { handler.removeCallbacks(it) }
                    binding.progressBar.progress = 10000
                    binding.progressBarTv.text = "待领取"
                    // Returning without reposting ends the tick chain. The bar then stays full
                    // until the timer is started again.
                    return
                }

                handler.postDelayed(this, 1000)
            }
        }
        handler.postDelayed(timerRunnable!!, 1000)
        startInactivityTimer()
    }


    /** 启动/重置 1分钟无操作计时器 */
    private fun startInactivityTimer() {
        inactivityRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable = Runnable {
            pauseOnlineTimer()
        }
        // That is 60,000 ms of no interaction before the companion timer pauses.
        handler.postDelayed(inactivityRunnable!!, 1 * 60 * 1000)
    }

    /** 重置无操作计时器 */
    private fun resetInactivityTimer() {
        if (isTimerCompleted) return
        // The timer resumes first, and only then does the idle countdown restart from a full
        // minute.
        if (isTimerPaused) {
            resumeOnlineTimer()
        }
        startInactivityTimer() // 重新计时
    }

    /**
     * 暂停陪伴计时（停止回调，不消耗CPU）
     */
    private fun pauseOnlineTimer() {
        if (!isTimerCompleted && !isTimerPaused) {
            isTimerPaused = true
            // ✅ 关键：停止计时，不再执行 Runnable
            timerRunnable?.let {
                handler.removeCallbacks(it)
            }
        }
    }

    /**
     * 继续陪伴计时（重新启动回调）
     */
    private fun resumeOnlineTimer() {
        if (!isTimerCompleted && isTimerPaused) {
            isTimerPaused = false
            // ✅ 重新启动计时
            timerRunnable?.let {
                // Removing the callback before posting keeps only one tick chain alive. Two chains
                // would count two seconds for every real second.
                handler.removeCallbacks(it)
            }
            // The next tick comes a full second after resuming, so the partial second before the
            // pause is not counted.
            handler.postDelayed(timerRunnable!!, 1000)
        }
    }

    private fun stopOnlineTimer() {
        // Both callbacks are posted on the main looper and would otherwise keep running after the
        // activity is destroyed.
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }
    }

    private fun showAginUnlockDialog(num: String) {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val aginUnlockDialog = AginUnlockDialog(this, num)
        aginUnlockDialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    this@MainChatActivity, AginUnlockRewardAdDelegate(
                        adGroupId,
                        this@MainChatActivity,
                        aginUnlockDialog,
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        loadingDialog,
                        onNoFillLoadFailed = {}
                    ),
                    false
                )
            }

            override fun close() {
                // 无操作
            }

            override fun showNativeAdView(nativeAdView: FrameLayout) {}
        })
        aginUnlockDialog.show()
    }

    private fun applyChatBgm(settings: ChatSettingsData) {
        val bgmUrl = settings.backgroundMusicUrl.orEmpty()
        // A blank URL is stored as null, so onResume sees no track and releases the player.
        chatBgmUrl = bgmUrl.takeIf { it.isNotBlank() }

        // With no track, the stored music flag is left as it was.
        if (bgmUrl.isBlank()) {
            ChatBgmPlayer.release()
            return
        }

        val enabled = settings.backgroundMusicEnabled == true
        SpUtil.putBoolean(this, "chat_setting_music", enabled)

        if (enabled) {
            ChatBgmPlayer.play(bgmUrl)
        } else {
            ChatBgmPlayer.release()
        }
    }

    override fun onResume() {
        super.onResume()
        // ✅ 每次进入都请求，确保状态同步
        viewModel.apply {
            // A non-numeric id falls back to 0.
            chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
            dressChangeGet(aiAdConfigId)
            chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
        }

        loadVestChatMode()

        // This stays null until applyChatBgm has run, so the first resume releases the player.
        val bgmUrl = chatBgmUrl
        val music = SpUtil.getBoolean(this, "chat_setting_music")
        if (music && !bgmUrl.isNullOrBlank()) {
            ChatBgmPlayer.play(bgmUrl)
        } else {
            ChatBgmPlayer.release()
        }

        if (chatSettingsDirty) {
            chatSettingsDirty = false
            viewModel.chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
        }
    }

    override fun onPause() {
        super.onPause()
        ChatBgmPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        ChatBgmPlayer.release()
        releaseMediaPlayer()
        releaseVideoPlayer()
        stopOnlineTimer()
        purchaseCurrencyDialog?.takeIf { it.isShowing }?.dismiss()
        purchaseCurrencyDialog = null
    }

    private fun viewToBitmap(view: View): Bitmap? {
        val width = view.width
        val height = view.height
        // Before layout the view is 0×0, and a bitmap cannot be created with zero size.
        if (width <= 0 || height <= 0) return null

        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view takes about 8.3 MB.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    companion object
}
