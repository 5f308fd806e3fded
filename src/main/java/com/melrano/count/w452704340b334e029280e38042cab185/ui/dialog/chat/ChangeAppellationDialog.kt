/*
 * Shows a text field prefilled with the current name, sends its trimmed text to the listener on
 * sure, and dismisses on close.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogChangeAppellationBinding

/** Asks for a new nickname or appellation (sure), or is closed. */
class ChangeAppellationDialog(context: Context, current: String = "") : Dialog(context) {
    private val binding = DialogChangeAppellationBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        binding.nickname.setText(current)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Sure does not dismiss, so the listener can reject the text and keep the dialog open. An
        // all-space entry arrives as an empty string.
        binding.sure.setOnClickListener { tipListener?.sure(binding.nickname.text?.toString()?.trim()) }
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
        // Passed only after super.show(), so the listener must be set before show() to get the
        // slot.
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun sure(nicknameStr: String?)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
