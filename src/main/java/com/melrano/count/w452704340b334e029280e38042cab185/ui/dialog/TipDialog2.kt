package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogTip2Binding

/** Asks for adCount reward ads; each one watched is counted by lookAdsAdd, the last completes the task. */
class TipDialog2(context: Context, title: String, content: String, private val adCount: Int) : Dialog(context) {
    private val binding = DialogTip2Binding.inflate(layoutInflater)
    private var tipListener: TipListener? = null
    private val groupId = AdIdGenerator.generateIdForAdGroupId()
    private var watched = 0

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        binding.title.text = title
        binding.content.text = content
        showProgress()
        binding.lookAds.setOnClickListener { tipListener?.lookAds(groupId) }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    private fun showProgress() {
        binding.lookAds.text = "观看广告（$watched/$adCount）"
    }

    fun lookAdsAdd() {
        watched++
        showProgress()
        if (watched >= adCount) {
            dismiss()
            tipListener?.completeLookAds(groupId)
        }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
        listener.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun close()
        fun lookAds(groupId: String)
        fun completeLookAds(groupId: String)
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
