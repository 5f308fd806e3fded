/*
 * Builds the purchase prompt in a plain dialog, reporting through lambdas set after construction
 * rather than through a listener interface.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** Buying a bubble with coins. */
class BubbleBuyDialog(context: Context, name: String, priceCoin: Int) : PlainDialog(context) {
    private var onConfirm: (() -> Unit)? = null
    private var onAdSlot: ((FrameLayout?) -> Unit)? = null

    init {
        text("购买「$name」", 18f)
        text("需要 $priceCoin 心动币")
        // Dismisses first. Cancel only dismisses and calls nothing, so a purchase goes only
        // through this button.
        button("购买") { dismiss(); onConfirm?.invoke() }
        button("取消") { dismiss() }
        addAdSlot()
        // Read when the dialog appears, so setShowNativeAdView must come before show().
        setOnShowListener { onAdSlot?.invoke(adSlot) }
    }

    fun setOnConfirm(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setShowNativeAdView(listener: (FrameLayout?) -> Unit) {
        onAdSlot = listener
    }
}
