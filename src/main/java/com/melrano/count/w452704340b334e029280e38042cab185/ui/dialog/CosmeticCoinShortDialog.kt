package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogCoinShortBinding

/** Tells how many coins the user has and how many are missing; recharge or cancel. */
class CosmeticCoinShortDialog(activity: BaseActivity<*, *>, currentCoin: Long, needCoin: Long) : Dialog(activity) {
    private val binding = DialogCoinShortBinding.inflate(layoutInflater)
    var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.content.text = "当前心动币：$currentCoin，还差 $needCoin 心动币"
        binding.recharge.setOnClickListener { tipListener?.recharge() }
        binding.cancel.setOnClickListener { tipListener?.cancel() }
    }

    override fun show() {
        super.show()
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun recharge()
        fun cancel()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
