/*
 * Offers unlocking a role's chat. Type 0 adds an ad button next to the VIP button; any other type
 * shows VIP only. Watched ads are reported through addCount, which keeps a running total and
 * passes it to counted. Every dismiss ends in close.
 */
package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/**
 * The role must be unlocked first: type 0 by watching an ad (each rewarded ad is added with
 * addCount), type 1 by opening VIP only.
 */
class OpenVipDialog(context: Context, type: Int) : PlainDialog(context) {
    private var tipListener: TipListener? = null
    /**
     * Running total for this dialog, starting at 0; two calls of addCount(1) make the listener see
     * 1, then 2.
     */
    private var count = 0

    init {
        text("解锁与TA的对话", 18f)
        text(if (type == 0) "看一个视频即可解锁，或开通会员畅聊" else "开通会员即可和TA畅聊")
        if (type == 0) button("看视频解锁") { tipListener?.lookAds() }
        button("开通会员") { tipListener?.openVip() }
        button("关闭") { dismiss() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    /** A rewarded ad of the given count was watched. */
    fun addCount(n: Int) {
        count += n
        tipListener?.counted(count)
    }

    /**
     * Overridden so close fires on every path that dismisses, the close button included.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

    interface TipListener {
        fun lookAds()
        fun openVip()
        fun counted(count: Int)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout)
    }
}
