/*
 * Caches the chat-mode state fetched from VestRepository and decides whether the mode guide should
 * show. The user's chosen mode is kept separately in local storage through SpUtil. load and
 * markGuideShown each replace the in-memory cache on success. On any exception they return null
 * and leave the cache unchanged. clear drops the cache.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestChatModeData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.VestRepository

/**
 * 马甲对话模式管理器。
 */
object VestChatModeManager {

    private const val TAG = "VestChatModeManager"

    private val repository by lazy { VestRepository() }
    /**
     * Marked volatile so that a value written by a coroutine on one thread is seen by cached() on
     * another.
     */
    @Volatile
    private var cachedData: VestChatModeData? = null

    /**
     * 内存缓存。
     */
    fun cached(): VestChatModeData? = cachedData

    suspend fun load(): VestChatModeData? {
        return try {
            val data = repository.chatModeGet()
            LogUtil.d(
                TAG,
                "chatModeGet currentMode=${data.currentMode}, vipFreeCount=${data.vipFreeCount}" +
                    ", coinCost=${data.chatCoinCost}, threshold=${data.chatCountThreshold}" +
                    ", todayChatCount=${data.todayChatCount}, guideShownToday=${data.guideShownToday}",
            )
            cachedData = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "chatModeGet error", e)
            null
        }
    }

    suspend fun markGuideShown(): VestChatModeData? {
        return try {
            val data = repository.chatModeMarkGuideShown()
            cachedData = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "markGuideShown error", e)
            null
        }
    }

    /**
     * 阈值触发：guide_shown_today=false 且 today_chat_count >= threshold。
     */
    fun shouldShowGuide(data: VestChatModeData?): Boolean {
        // A threshold of zero or less turns the guide off. Otherwise, for a non-VIP user with
        // threshold 5, a count of 5 and guideShownToday false, it returns true.
        if (data == null || data.chatCountThreshold <= 0) return false
        // 会员用户不出现弹窗
        if (App.isVIP()) return false
        return !data.guideShownToday && data.todayChatCount >= data.chatCountThreshold
    }

    /**
     * 本地保存用户上次选择的模式。
     */
    fun saveSelectedMode(context: Context?, mode: Int) {
        // A null context falls back to the application context.
        val ctx = context ?: App.instance.applicationContext
        SpUtil.putInt(ctx, "vest_chat_mode", mode)
    }

    fun selectedMode(context: Context?): Int {
        val ctx = context ?: App.instance.applicationContext
        // Returns 1 when no mode has been saved.
        return SpUtil.getInt(ctx, "vest_chat_mode", 1)
    }

    /**
     * 清空模式缓存。
     */
    fun clear() {
        cachedData = null
    }
}
