/*
 * Offers to go on chatting after watching an ad. The ad button calls sure with a newly generated
 * ad group id and an ad count of 1. Every dismiss ends in close. The popup text replaces the
 * default text only when it is not null.
 */
package com.melrano.count.app.ui.dialog.home

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** Today's free messages are used up (601): watch an ad to chat on. */
class UnlockDialog(context: Context, continueChatPopup: String?, preAd: Boolean) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("今日免费对话次数已用完", 18f)
        text(continueChatPopup ?: "观看一个视频即可继续聊天")
        // The group id is generated at tap time, not once per dialog.
        button("看视频继续聊") { tipListener?.sure(AdIdGenerator.generateIdForAdGroupId(), 1) }
        button("关闭") { dismiss() }
        addAdSlot()
        setOnShowListener { tipListener?.loadNativeAd(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    /**
     * Overridden so close fires however the dialog is dismissed, including by the close button.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

    interface TipListener {
        fun loadNativeAd(nativeAdView: FrameLayout)
        fun close()
        fun sure(adGroupId: String, lookAdNum: Int)
    }
}
