/*
 * Builds a tip in a plain dialog. Confirm calls the listener without dismissing, the cancel button
 * only dismisses, and the ad slot goes to the listener each time the dialog is shown.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.content.Context
import android.widget.FrameLayout

/** A tip with an optional title, its message and one confirm button. */
class TipDialog3(
    context: Context, msg: String, confirmText: String, title: String? = null, cancelText: String = "取消"
) : PlainDialog(context) {
    var tipListener: TipListener? = null

    init {
        title?.let { text(it, 18f) }
        text(msg)
        button(confirmText) { tipListener?.confirm() }
        button(cancelText) { dismiss() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    /**
     * Renamed on the JVM because the public var already produces a setTipListener setter with this
     * same signature.
     */
    @JvmName("setTipListenerOf")
    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun confirm()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
