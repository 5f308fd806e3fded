/*
 * Tracks rewarded ads in a plain dialog. Sure asks the listener for an ad with a new group id, the
 * caller reports each reward through addNum, and success fires once the count reaches need.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.content.Context
import android.widget.RelativeLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** Unlocking the love record by ads (type 1: members need none); then share or save it. */
class LoveRecordDialog(context: Context, type: Int = 0) : PlainDialog(context) {
    var tipListener: TipListener? = null
    /**
     * Example: type 1 needs 0 ads, so the first addNum already calls success; any other type needs
     * 1.
     */
    private val need = if (type == 1) 0 else 1
    private var watched = 0
    private val card = RelativeLayout(context)
    private val progress = text("")

    init {
        button("看视频解锁") { tipListener?.sure(AdIdGenerator.generateIdForAdGroupId()) }
        button("分享") { tipListener?.share() }
        button("保存到相册") { tipListener?.download(card) }
        button("关闭") { dismiss(); tipListener?.close() }
        column.addView(card)
        show(watched)
    }

    /** One more ad watched; the record unlocks when enough are. */
    fun addNum() {
        watched++
        show(watched)
        if (watched >= need) tipListener?.success()
    }

    /**
     * A private overload of show that only relabels the progress; it never displays the dialog.
     */
    private fun show(count: Int) {
        progress.text = "已观看 $count/$need"
    }

    interface TipListener {
        fun share()
        fun sure(groupId: String)
        fun close()
        fun success()
        fun download(layout: RelativeLayout?)
    }
}
