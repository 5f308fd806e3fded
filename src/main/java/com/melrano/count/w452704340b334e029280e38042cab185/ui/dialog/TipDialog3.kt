package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogTip3Binding

/** A question with a confirm button (the listener closes the dialog) and a cancel that only closes it. */
class TipDialog3(
    context: Context, content: String, confirm: String, title: String = "提示", cancelText: String = "取消"
) : Dialog(context) {
    private val binding = DialogTip3Binding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.title.text = title
        binding.content.text = content
        binding.confirm.text = confirm
        binding.cancel.text = cancelText
        binding.confirm.setOnClickListener { tipListener?.confirm() }
        binding.cancel.setOnClickListener { dismiss() }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
        listener.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun confirm()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
