/*
 * Full-screen dialog that picks its background from `type` and forwards its two buttons, back
 * arrow and ad slot to a `TipListener`. `onCreate` looks up the views and then runs `init`, so the
 * listener must be assigned before the first `show()` if it is to receive the ad-slot callback.
 * Click handlers read `tipListener` at tap time. Every `dismiss()`, including the back arrow's,
 * ends with `close()`.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.melrano.count.w452704340b334e029280e38042cab185.R

class ChatUnlockDialog(context: Context, var type: Int) : Dialog(context, R.style.FullScreenDialog) {

    private var button1: TextView? = null
    private var button2: TextView? = null

    private var bg_iv: ImageView? = null
    private var back: ImageView? = null
    var nativeAdView: FrameLayout? = null

    var tipListener: TipListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_unlock)


        button1 = findViewById(R.id.button1)
        button2 = findViewById(R.id.button2)
        bg_iv = findViewById(R.id.bg_iv)
        back = findViewById(R.id.back)
        nativeAdView = findViewById(R.id.nativeAdView)

        init()
    }

    private fun init() {
        // Only 0 and 1 choose a background; any other `type` keeps whatever the layout supplies.
        if (type == 0) {
            bg_iv?.setImageResource(R.drawable.bg_unlock_dialog_ads)
        } else if (type == 1) {
            bg_iv?.setImageResource(R.drawable.bg_unlock_dialog_vip)
        }

        // These buttons only notify the listener and never close the dialog themselves, so
        // dismissing is up to the listener.
        button1?.setOnClickListener {
            tipListener?.button1()
        }
        button2?.setOnClickListener {
            tipListener?.button2()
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


    interface TipListener {
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun button1()
        fun button2()
        fun close()
    }
}
