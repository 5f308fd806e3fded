/*
 * Loads the balance, packages, pay methods and gift eligibility from CurrencyViewModel at start,
 * each into its own LiveData drawn by the observers. Picking a package marks it in the adapter and
 * starts VipPayActivity for a result under REQUEST_PAY. On return, the result code picks the toast
 * and the balance is fetched again.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityCurrencyBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.PurchaseCurrencyAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.CurrencyViewModel

/** Buying coins: the balance, the coin packages and the pay channels; a package is paid in VipPayActivity. */
class CurrencyActivity : BaseActivity<ActivityCurrencyBinding, CurrencyViewModel>() {
    private val adapter = PurchaseCurrencyAdapter()

    override fun getViewBinding() = ActivityCurrencyBinding.inflate(layoutInflater)
    override fun getViewModelClass() = CurrencyViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = adapter
        // The four requests are independent, so their answers may arrive and be drawn in any
        // order.
        viewModel.coinBalance()
        viewModel.coinPackages()
        viewModel.paymentMethodList()
        viewModel.buyGiftQualification()
    }

    override fun initObserver() {
        viewModel.coinBalanceResult.observe(this) { binding.balance.text = it.totalCoin.toString() }
        // Each new list replaces the adapter's data entirely, mapped one to one into
        // CurrencyPackageBean.
        viewModel.coinPackageResult.observe(this) { list -> adapter.setData(list.map { CurrencyPackageBean.from(it) }.toMutableList()) }
        viewModel.paymentMethodListResult.observe(this) { list ->
            binding.payMethods.text = "支付方式：" + list.joinToString(" / ") { it.entranceName ?: it.title ?: it.payPlatform.orEmpty() }
        }
        // GONE rather than INVISIBLE, so the gift view takes no space when the user cannot buy it.
        viewModel.buyGiftQualificationResult.observe(this) { binding.gift.visibility = if (it.purchasable) View.VISIBLE else View.GONE }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        adapter.setOnPriceClickListener(object : PurchaseCurrencyAdapter.OnPriceClickListener {
            override fun onPriceClick(v: View, position: Int, dataBean: CurrencyPackageBean) {
                adapter.setSelectedIndex(position)
                startActivityForResult(Intent(this@CurrencyActivity, VipPayActivity::class.java).apply {
                    // The id is sent as a string, the title is built from the coin count, and
                    // purchaseSource is the fixed V5_COIN value for every package here.
                    putExtra("priceId", dataBean.id.toString())
                    putExtra("price", dataBean.price)
                    putExtra("title", "${dataBean.coin}心动币")
                    putExtra("purchaseSource", "V5_COIN")
                }, REQUEST_PAY)
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are left to the superclass call above.
        if (requestCode != REQUEST_PAY) return
        // Only a payment the server reports paid counts; the balance is asked again either way.
        ToastUtil.showMessage(if (resultCode == Activity.RESULT_OK) "心动币已到账" else "支付未完成")
        viewModel.coinBalance()
    }

    private companion object {
        const val REQUEST_PAY = 1001
    }
}
