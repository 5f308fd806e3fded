package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogInsufficientAmountBinding

/** Tells the user the coins are not enough; the button goes on to buying coins. */
class InsufficientAmountDialog(context: Context) : Dialog(context) {
    private val binding = DialogInsufficientAmountBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.button.setOnClickListener {
            dismiss()
            tipListener?.button()
        }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
        listener.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun close()
        fun button()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
