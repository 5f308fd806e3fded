/*
 * Full-screen check-in prompt whose VIP, sign and close buttons report to a `TipListener`.
 * `onCreate` inflates the layout, applies fonts across the window's view tree and then wires the
 * buttons. Every button ends in `dismiss()`, and `dismiss()` calls `onClose()`, so a VIP or sign
 * tap yields its own callback followed by `onClose()`.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager

class CheckInDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {


    private var btnVip: ImageView? = null
    private var btnSign: ImageView? = null
    private var btnClose: ImageView? = null

    var tipListener: TipListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_check_in)
        FontManager.applyFontByTag(window?.decorView)

        btnVip = findViewById(R.id.btn_vip)
        btnSign = findViewById(R.id.btn_sign)
        btnClose = findViewById(R.id.btn_close)

        init()
    }

    private fun init() {
        btnVip?.setOnClickListener {
            tipListener?.onOpenVip()
            dismiss()
        }
        btnSign?.setOnClickListener {
            tipListener?.onGoSign()
            dismiss()
        }
        btnClose?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * `onClose()` fires after the window is gone, for every dismissal that goes through this
     * method.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.onClose()
    }


    interface TipListener {
        fun onOpenVip()

        fun onGoSign()

        fun onClose()
    }
}
