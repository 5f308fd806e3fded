package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.content.Context
import android.widget.FrameLayout

/** The coins do not cover the message (609): buy coins, or close. */
class InsufficientAmountDialog(context: Context) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("心动币余额不足", 18f)
        text("充值心动币后即可继续聊天")
        button("去充值") { dismiss(); tipListener?.button() }
        button("关闭") { dismiss(); tipListener?.close() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun showNativeAdView(nativeAdView: FrameLayout)
        fun close()
        fun button()
    }
}
