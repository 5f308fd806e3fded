/*
 * Builds the members-only prompt in a plain dialog. Both buttons dismiss before calling the
 * listener, and the ad slot goes to the listener each time the dialog is shown.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.content.Context
import android.widget.FrameLayout

/** The server asks for membership (603): opening VIP, or closing. */
class VipTipDialog(context: Context) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("该内容为会员专享", 18f)
        text("开通会员即可继续和TA畅聊")
        button("开通会员") { dismiss(); tipListener?.goVIP() }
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
        fun goVIP()
    }
}
