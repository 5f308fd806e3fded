package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import android.graphics.Color
import android.widget.EditText
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** What the role calls the user: typed in, saved on confirm. */
class ChangeAppellationDialog(context: Context, current: String) : PlainDialog(context) {
    private var tipListener: TipListener? = null
    val input = EditText(context).apply {
        setText(current)
        hint = "例如：小笨蛋"
        setTextColor(Color.WHITE)
        setHintTextColor(Color.LTGRAY)
    }

    init {
        text("修改TA对你的称呼", 18f)
        column.addView(input)
        button("确定") { tipListener?.sure(input.text.toString().trim()) }
        button("取消") { dismiss() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

    interface TipListener {
        fun sure(appellation: String)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout)
    }
}
