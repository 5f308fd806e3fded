package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogGlobalUnlockBinding

/**
 * The ways to unlock one thing: watch reward ads (adOption) or pay coins (coinOption); a missing
 * option hides its button. The ads of one dialog share one ad group id.
 */
class GlobalUnlockDialog(
    context: Context, title: String, content: String,
    adOption: V5UnlockOptionData?, coinOption: V5UnlockOptionData?
) : Dialog(context) {
    private val binding = DialogGlobalUnlockBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null
    private val groupId = AdIdGenerator.generateIdForAdGroupId()

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        binding.title.text = title
        binding.content.text = content
        binding.lookAds.visibility = if (adOption == null) View.GONE else View.VISIBLE
        binding.lookAds.text = "看广告解锁（${adOption?.adCount ?: 1}次）"
        binding.payCoin.visibility = if (coinOption == null) View.GONE else View.VISIBLE
        binding.payCoin.text = "${coinOption?.coinCost ?: 0}心动币解锁"
        binding.lookAds.setOnClickListener { tipListener?.lookAds(groupId) }
        binding.payCoin.setOnClickListener { tipListener?.payCoin() }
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
        fun completeLookAds(groupId: String)
        fun lookAds(groupId: String)
        fun payCoin()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
