/*
 * Runs the top-up path when a purchase costs more coins than the user holds. `show()` fetches the
 * balance and then either calls `onRecharged` at once or opens a shortfall dialog. That dialog's
 * recharge button opens the package dialog, and tapping a package launches `VipPayActivity` with
 * `awaitingRecharge` set. The next `onResume`, or closing the package dialog, re-checks the
 * balance: a covered cost ends in `onRecharged`; otherwise the shortfall dialog reappears.
 * `dismiss()` unregisters the observer added at construction.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.content.Intent
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 心动币不足时的完整补充流程：余额不足弹窗 -> 充值弹窗 -> 跳转支付 -> 页面返回后自动回查余额。
 */
class CoinShortRechargeFlow(
    private val activity: BaseActivity<*, *>,
    private val onRecharged: () -> Unit
) {

    private companion object {
        const val TAG = "CoinShortRecharge"

        /**
         * Sent to `VipPayActivity` as `purchaseSource` for every package bought through this flow.
         */
        const val PURCHASE_SOURCE = "V5_COIN"
    }

    private var coinShortDialog: CosmeticCoinShortDialog? = null
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private var coinCost: Long = 0L
    /**
     * Set only by `clickPackage` and consumed by the first `onResume` after it, so resuming for
     * other reasons triggers no balance check.
     */
    private var awaitingRecharge = false

    private val rechargeObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            if (!awaitingRecharge) return
            awaitingRecharge = false
            checkBalanceAfterRecharge()
        }
    }

    init {
        activity.lifecycle.addObserver(rechargeObserver)
    }

    fun isShowing(): Boolean {
        return coinShortDialog?.isShowing == true || purchaseCurrencyDialog?.isShowing == true
    }

    fun show(coinCost: Long) {
        // Repeat calls while either dialog is up are ignored; a non-positive cost only shows a
        // toast and fetches nothing.
        if (activity.isFinishing || activity.isDestroyed || isShowing()) return
        if (coinCost <= 0L) {
            ToastUtil.showMessage("心动币不足，请先充值")
            return
        }
        this.coinCost = coinCost
        // A balance that already covers the cost needs no recharge.
        loadBalance { balance ->
            if (balance >= coinCost) onRecharged() else showCoinShortDialog(balance)
        }
    }

    fun dismiss() {
        activity.lifecycle.removeObserver(rechargeObserver)
        // Listeners are cleared before each dismiss so neither dialog can call back into the flow
        // while it is torn down.
        purchaseCurrencyDialog?.tipListener = null
        purchaseCurrencyDialog?.dismiss()
        purchaseCurrencyDialog = null
        coinShortDialog?.tipListener = null
        coinShortDialog?.dismiss()
        coinShortDialog = null
    }

    private fun loadBalance(onLoaded: (Long) -> Unit) {
        // Runs on the main thread so `onLoaded` can touch dialogs directly; on failure `onLoaded`
        // is never called, and after the toast the flow stays where it was.
        GlobalScope.launch(Dispatchers.Main) {
            runCatching {
                UserRepository().coinBalance().totalCoin
            }.onSuccess { balance ->
                if (!activity.isFinishing && !activity.isDestroyed) {
                    onLoaded(balance)
                }
            }.onFailure { throwable ->
                LogUtil.e(TAG, "coinBalance error: ${throwable.message}")
                ToastUtil.showMessage("网络异常，请稍后重试")
            }
        }
    }

    private fun showCoinShortDialog(currentCoin: Long) {
        if (activity.isFinishing || activity.isDestroyed) return
        if (coinShortDialog?.isShowing == true) {
            coinShortDialog?.dismiss()
            coinShortDialog = null
        }
        // Shortfall floored at 1: a cost of 50 with a balance of 30 shows 20 needed.
        val needCoin = (coinCost - currentCoin).coerceAtLeast(1L)
        val dialog = CosmeticCoinShortDialog(activity, currentCoin, needCoin)
        coinShortDialog = dialog
        dialog.tipListener = object : CosmeticCoinShortDialog.TipListener {
            override fun recharge() {
                showPurchaseCurrencyDialog()
            }

            override fun cancel() {
                dialog.dismiss()
                // The identity check keeps a newer dialog's reference intact if this one was
                // already replaced.
                if (coinShortDialog === dialog) coinShortDialog = null
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                if (nativeAdView == null) return
                AdShowManager.showNativeAd(
                    activity,
                    nativeAdView,
                    object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                    App.isVIP()
                )
            }
        }
        dialog.show()
    }

    private fun showPurchaseCurrencyDialog() {
        // A tap while the package dialog is already showing does not open a second one.
        if (purchaseCurrencyDialog?.isShowing == true) return
        val dialog = PurchaseCurrencyDialog(activity)
        purchaseCurrencyDialog = dialog
        dialog.tipListener = object : PurchaseCurrencyDialog.TipListener {
            override fun close() {
                if (purchaseCurrencyDialog === dialog) purchaseCurrencyDialog = null
                checkBalanceAfterRecharge()
            }

            override fun selectPackage(dataBean: CurrencyPackageBean?) = Unit

            override fun clickPackage(dataBean: CurrencyPackageBean?) {
                // Flagged before leaving so the observer re-checks the balance when this activity
                // resumes after payment.
                awaitingRecharge = true
                activity.startActivity(Intent(activity, VipPayActivity::class.java).apply {
                    putExtra("priceId", dataBean?.id.toString())
                    putExtra("price", dataBean?.price.toString())
                    // A missing package falls back to a title of 0 coins.
                    putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                    putExtra("purchaseSource", PURCHASE_SOURCE)
                })
            }
        }
        dialog.show()
    }

    private fun checkBalanceAfterRecharge() {
        // Reached from the package dialog's close and from `onResume`; in both cases the package
        // dialog is torn down first.
        if (activity.isFinishing || activity.isDestroyed) return
        purchaseCurrencyDialog?.tipListener = null
        purchaseCurrencyDialog?.dismiss()
        purchaseCurrencyDialog = null
        loadBalance { balance ->
            if (balance >= coinCost) {
                coinShortDialog?.tipListener = null
                coinShortDialog?.dismiss()
                coinShortDialog = null
                onRecharged()
            } else {
                showCoinShortDialog(balance)
            }
        }
    }
}
