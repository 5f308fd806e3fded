/*
 * Shows a full-screen dialog with a fixed background image, an action button and a back button,
 * and hands all behaviour to a TipListener. When the dialog is created it passes its native ad
 * container to the listener. The action button forwards taps to the listener, and each call to
 * dismiss reports close to it after the dialog is closed.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.melrano.count.w452704340b334e029280e38042cab185.R

class ArrearsNoticeDialog(
    context: Context
) : Dialog(context, R.style.FullScreenDialog) {
    private var button: TextView ?= null
    private var bg_iv:  ImageView ?= null
    private var back:  ImageView ?= null
    var nativeAdView: FrameLayout? = null
    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_user_gift)
        button = findViewById(R.id.button)
        bg_iv = findViewById(R.id.bg_iv)
        back = findViewById(R.id.back)
        nativeAdView = findViewById(R.id.nativeAdView)
        // init runs during onCreate, which happens on the first show, so tipListener must be set
        // before show for showNativeAdView to be called.
        init()
    }

    private fun init(){
        bg_iv?.setImageResource(R.drawable.bg_open_vip_dialog)
        button?.setOnClickListener {
            tipListener?.button()
        }
        back?.setOnClickListener {
            dismiss()
        }
        tipListener?.showNativeAdView(nativeAdView)
    }

    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

    interface TipListener{
        fun button()
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun close()
    }
}
