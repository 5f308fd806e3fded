package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** A small spinner shown while a request or an ad is on its way. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        setOnCancelListener { cancelClickListener?.invoke() }
    }

    private var cancelClickListener: (() -> Unit)? = null

    /** Called when the user cancels the spinner (back key); null clears it. */
    fun setCancelClickListener(listener: (() -> Unit)?) {
        cancelClickListener = listener
    }
}
