/*
 * Shows the intimacy gained in a plain dialog with an ad slot, which the listener gets each time
 * the dialog is shown.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** After the online reward: the intimacy gained, and one more ad for more. */
class AginUnlockDialog(context: Context, num: String) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("亲密度 +$num", 18f)
        // Does not dismiss, so the dialog stays up while another ad is requested.
        button("再看一个视频涨亲密") { tipListener?.lookAds() }
        button("关闭") { dismiss(); tipListener?.close() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun lookAds()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
