/*
 * initData makes three loads that fill the packages, the pay methods and the first-charge entry.
 * The pay button opens PaymentMethodDialog for the selected package, and its button calls
 * initiatePayment. The order number in paymentResult is queried at once and again whenever
 * DouyinPayResultHolder delivers a code. payStatusResult closes the page only on PAID. The
 * packages, methods and selected fields are the state shared between the observers and the click
 * handlers.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.widget.FrameLayout
import android.widget.TextView
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.MemberPackageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityVipNewBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PaymentMethodDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine.VipViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.wxapi.DouyinPayResultHolder

/**
 * The membership page: the member packages; paying one picks a pay channel (PaymentMethodDialog),
 * makes the order on the server and asks for its result, again when the Douyin app hands one back.
 * VIP comes only from a paid order.
 */
class VipNewActivity : BaseActivity<ActivityVipNewBinding, VipViewModel>() {
    /**
     * It is kept so the first-charge button can find its package by id.
     */
    private var packages: List<MemberPackageData> = emptyList()
    /**
     * Empty until paymentMethodListResult arrives, so a dialog opened earlier gets an empty list.
     */
    private var methods: List<PayEntranceMethodData> = emptyList()
    /**
     * Null until a package is picked or preselected. showPaymentMethods refuses to open without
     * it.
     */
    private var selected: MemberPackageData? = null

    override fun getViewBinding() = ActivityVipNewBinding.inflate(layoutInflater)
    override fun getViewModelClass() = VipViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        viewModel.memberPackageList()
        viewModel.paymentMethodList()
        viewModel.firstCharge()
    }

    override fun initObserver() {
        viewModel.packagesResult.observe(this) { list ->
            packages = list
            // Rows are rebuilt on every result, and the first package is then preselected,
            // replacing any earlier choice.
            binding.packages.removeAllViews()
            list.forEach { pkg ->
                val row = TextView(this).apply {
                    text = "${pkg.packageName}  ¥${pkg.price}"
                    textSize = 17f
                    setPadding(24, 24, 24, 24)
                    setOnClickListener { select(pkg) }
                }
                binding.packages.addView(row)
            }
            list.firstOrNull()?.let { select(it) }
        }
        viewModel.paymentMethodListResult.observe(this) { methods = it }
        viewModel.firstChargeResult.observe(this) { data ->
            binding.firstCharge.text = data?.giftPackage?.title.orEmpty()
            // Enabled only when showEntry is true and the package is not yet purchased. Null data
            // gives an empty title and a disabled button.
            binding.firstCharge.isEnabled = data?.showEntry == true && !data.purchased
        }
        // The new order's number is queried right away.
        viewModel.paymentResult.observe(this) { viewModel.queryPaymentResult(it.orderNo) }
        viewModel.payStatusResult.observe(this) { status ->
            ToastUtil.showMessage(if (status == "PAID") "开通成功" else "支付未完成")
            // Any other status, null included, toasts "支付未完成" and keeps the page open.
            if (status == "PAID") finish()
        }
        // The Douyin app's result: the order's state is asked for again, as after paying.
        DouyinPayResultHolder.result.observe(this) { code ->
            code ?: return@observe
            // Resetting the holder keeps a later observer, such as one on another page, from
            // handling the same code again.
            DouyinPayResultHolder.reset()
            // With no order made yet there is nothing to query, and the code is dropped.
            viewModel.paymentResult.value?.let { viewModel.queryPaymentResult(it.orderNo) }
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.pay.setOnClickListener { showPaymentMethods() }
        binding.firstCharge.setOnClickListener {
            // Nothing happens when the first-charge data or its package id is missing, or when no
            // loaded package has that id.
            val id = firstChargePackageId() ?: return@setOnClickListener
            packages.firstOrNull { it.id == id }?.let { select(it); showPaymentMethods() }
        }
    }

    private fun firstChargePackageId() = viewModel.firstChargeResult.value?.giftPackage?.memberPackageId

    private fun select(pkg: MemberPackageData) {
        selected = pkg
        binding.selected.text = "已选：${pkg.packageName}"
    }

    private fun showPaymentMethods() {
        // This happens only before packagesResult arrives or when the list is empty.
        val pkg = selected ?: return ToastUtil.showMessage("请选择会员套餐")
        val dialog = PaymentMethodDialog(this, methods)
        dialog.tipListener = object : PaymentMethodDialog.TipListener {
            override fun close() {}

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // A null slot shows no ad.
                nativeAdView ?: return
                AdShowManager.showNativeAd(
                    this@VipNewActivity, nativeAdView,
                    object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {}, App.isVIP()
                )
            }

            override fun button() {
                val channel = dialog.getSelectedPayChannel()
                // An empty or missing channel keeps the dialog open with a toast.
                if (channel.isNullOrEmpty()) return ToastUtil.showMessage("请选择支付方式")
                dialog.dismiss()
                // This uses the pkg captured when the dialog opened.
                viewModel.initiatePayment(pkg.id, channel)
            }
        }
        dialog.show()
    }
}
