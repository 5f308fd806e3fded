/*
 * Builds the love record card in a plain dialog once setData supplies the numbers. The ad slot
 * goes to the listener when the dialog is shown.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** The love record card: days known, since when, the match and four indices. */
class LoveRecordCardDialog(context: Context) : PlainDialog(context) {
    var tipListener: TipListener? = null

    init {
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    /**
     * Appends rows without clearing, so call it once and before show(), so that the ad slot
     * already exists when the on-show listener passes it.
     */
    fun setData(days: Int, startDate: String, compatibility: Int, items: List<IndexItem>) {
        text("恋爱记录", 18f)
        text("相识 $days 天（$startDate 起）")
        text("契合度 $compatibility%")
        items.forEach { text("${it.name}：${it.percent}%") }
        button("关闭") { dismiss() }
        addAdSlot()
    }

    class IndexItem(val name: String, val percent: Int)

    interface TipListener {
        fun showNativeAdView(nativeAdView: FrameLayout)
    }
}
