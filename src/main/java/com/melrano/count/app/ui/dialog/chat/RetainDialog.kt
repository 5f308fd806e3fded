/*
 * Offers a choice when leaving the chat: the ad button calls lookAds and the leave button calls
 * leave. Neither button dismisses, so the listener decides when the dialog goes away. The ad slot
 * is handed over on every show.
 */
package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** Leaving the chat: stay for one more ad, or leave. */
class RetainDialog(context: Context) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("再陪TA聊一会儿吧", 18f)
        text("TA还有好多话想对你说～")
        button("看视频再聊一会儿") { tipListener?.lookAds() }
        button("狠心离开") { tipListener?.leave() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun lookAds()
        fun leave()
        fun showNativeAdView(nativeAdView: FrameLayout)
    }
}
