package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogAginUnlockBinding

/** Intimacy +[num] was added; watch another ad for more (lookAds), or close. */
class AginUnlockDialog(context: Context, num: String) : Dialog(context) {
    private val binding = DialogAginUnlockBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.num.text = "亲密度 +$num"
        binding.lookAds.setOnClickListener {
            dismiss()
            tipListener?.lookAds()
        }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun show() {
        super.show()
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun lookAds()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
