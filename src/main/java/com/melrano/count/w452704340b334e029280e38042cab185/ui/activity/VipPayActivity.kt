package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import billing.Billing
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityVipPayBinding

/**
 * Pays for a package (extras priceId, price, title, purchaseSource) through the billing channel;
 * the result is RESULT_OK only when it answers paid.
 */
class VipPayActivity : BaseActivity<ActivityVipPayBinding, BaseViewModel>() {
    override fun getViewBinding(): ActivityVipPayBinding = ActivityVipPayBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        binding.title.text = intent.getStringExtra("title").orEmpty()
        binding.content.text = "¥${intent.getStringExtra("price")}（${intent.getStringExtra("purchaseSource")}）"
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.pay.setOnClickListener {
            val result = Billing.pay(
                intent.getStringExtra("priceId").orEmpty(), intent.getStringExtra("price").orEmpty(),
                intent.getStringExtra("purchaseSource").orEmpty()
            )
            if (result == Billing.Result.PAID) {
                setResult(RESULT_OK)
                finish()
            } else {
                binding.result.text = getString(R.string.pay_unpaid)
            }
        }
    }
}
