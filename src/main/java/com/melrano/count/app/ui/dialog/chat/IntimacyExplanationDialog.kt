/*
 * Explains intimacy with a title, a text and three buttons. The ad and VIP buttons only call the
 * listener and leave the dialog open. Only the close button dismisses it, with no callback. Each
 * show hands the ad slot to showNativeAdView.
 */
package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** How intimacy grows: watch an ad for some, or become a member to grow it faster. */
class IntimacyExplanationDialog(context: Context) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("亲密度说明", 18f)
        text("和TA聊天、送礼、陪伴都会增加亲密度，亲密度越高解锁的互动越多。")
        button("看视频涨亲密") { tipListener?.lookAds() }
        button("开通会员加速") { tipListener?.openVIP() }
        button("关闭") { dismiss() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun lookAds()
        fun openVIP()
        fun showNativeAdView(nativeAdView: FrameLayout)
    }
}
