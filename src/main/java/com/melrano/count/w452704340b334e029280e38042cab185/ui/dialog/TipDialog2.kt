/*
 * Shows a title and text with one button that first asks for adCount reward ads and then finishes.
 * The button only asks the listener to play an ad. The caller reports each rewarded ad back
 * through lookAdsAdd, which raises the count and relabels the button. All ads of one dialog share
 * the group id made at construction. The listener should be set before show(), because the native
 * ad slot is handed over only right after super.show().
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogTip2Binding

/**
 * Asks for adCount reward ads: each tap on the button plays one (lookAds with the dialog's group id)
 * and lookAdsAdd counts it; once all are watched, the button completes (completeLookAds) and closes.
 */
class TipDialog2(context: Context, title: String, content: String, private val adCount: Int) : Dialog(context) {
    private val binding = DialogTip2Binding.inflate(layoutInflater)
    private var tipListener: TipListener? = null
    /**
     * Made once per dialog, so every ad request and the final completeLookAds carry the same group
     * id.
     */
    private val groupId = AdIdGenerator.generateIdForAdGroupId()
    private var watched = 0

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.title.text = title
        binding.content.text = content
        showCount()
        binding.button.setOnClickListener {
            // A tap never counts an ad itself; only lookAdsAdd does. Example: with adCount 2 the
            // label goes 0/2, 1/2, then the finish text, and only the tap after that completes.
            // With adCount 0 or less the first tap completes at once.
            if (watched < adCount) return@setOnClickListener tipListener?.lookAds(groupId) ?: Unit
            dismiss()
            tipListener?.completeLookAds(groupId)
        }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    fun lookAdsAdd() {
        watched++
        showCount()
    }

    private fun showCount() {
        binding.button.text = if (watched < adCount) "观看广告（$watched/$adCount）" else "完成，去创建"
    }

    override fun show() {
        super.show()
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun close()
        fun lookAds(groupId: String)
        fun completeLookAds(groupId: String)
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
