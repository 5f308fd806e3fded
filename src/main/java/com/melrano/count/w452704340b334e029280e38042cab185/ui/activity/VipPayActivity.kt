/*
 * Adds a confirm button to the PlainActivity page that calls pay(). pay() sends the priceId and
 * purchaseSource extras, empty when missing, to ChatRepository().payOrder in lifecycleScope. A
 * status other than PAID, or an exception, toasts and keeps the page open.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.app.Activity
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.wxapi.DouyinPayResultHolder
import kotlinx.coroutines.launch

/**
 * The payment of a package through the billing stand-in: the order is made on the server, and the
 * result is RESULT_OK only when the server reports it paid, on the button or on the Douyin app's result.
 */
class VipPayActivity : PlainActivity() {
    override val screenTitle = "支付"

    override fun initData() {
        super.initData()
        binding.root.addView(Button(this).apply {
            text = "确认支付"
            setOnClickListener { pay() }
        })
        // The Douyin app's result: once this page has paid, the server is asked again.
        DouyinPayResultHolder.result.observe(this) { code ->
            code ?: return@observe
            DouyinPayResultHolder.reset()
            // Codes are ignored until pay() has run once, so one arriving before the first tap
            // makes no call.
            if (paying) pay()
        }
    }

    /**
     * Set on the first tap and never cleared, so every later code asks the server again.
     */
    private var paying = false

    private fun pay() {
        paying = true
        lifecycleScope.launch {
            // Errors from the call become the onFailure toast instead of escaping the coroutine.
            runCatching {
                ChatRepository().payOrder(
                    intent.getStringExtra("priceId").orEmpty(), intent.getStringExtra("purchaseSource").orEmpty()
                )
            }.onSuccess { status ->
                if (status == "PAID") {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtil.showMessage("支付未完成")
                }
            }.onFailure { ToastUtil.showMessage(it.message) }
        }
    }
}
