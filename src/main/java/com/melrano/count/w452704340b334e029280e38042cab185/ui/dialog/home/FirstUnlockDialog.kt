/*
 * Counts the reward ads of the home unlock in a dialog that only its close button or completion
 * can take away. Sure asks the listener for the next ad. The caller answers with addAds or fail,
 * and addAds dismisses and calls complete once the count reaches total.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.home

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogFirstUnlockBinding

/**
 * The front ads on the home page: the user watches [total] reward ads to unlock the app. Each ad
 * rewarded before it closed moves the progress on (addAds); one closed early shows the failure (fail).
 */
class FirstUnlockDialog(context: Context, private val total: Int) : Dialog(context) {
    private val binding = DialogFirstUnlockBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null
    private var watched = 0

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        // Example: after one rewarded ad, watched is 1, so the next tap asks for ad number 2.
        binding.sure.setOnClickListener { tipListener?.sure(watched + 1) }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        showProgress()
    }

    private fun showProgress() {
        binding.progress.text = "已观看 $watched/$total"
    }

    fun addAds() {
        // Counts the reward, then clears any earlier failure text before the progress is redrawn.
        watched++
        binding.fail.text = ""
        showProgress()
        // With total 0 or less, nothing completes until the first addAds. fail never changes the
        // count.
        if (watched >= total) {
            dismiss()
            tipListener?.complete()
        }
    }

    fun fail() {
        binding.fail.text = "未看完广告，解锁失败，请重新观看"
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        /** Play the next ad; [lookAdNum] is its number in the series. */
        fun sure(lookAdNum: Int)
        fun complete()
        fun close()
    }
}
