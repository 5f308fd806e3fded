/*
 * Shows a full-screen dialog that lists payment entrances vertically and reports user actions
 * through TipListener. The caller passes the entrance list to the constructor. The caller should
 * set tipListener before the dialog is created, because onCreate passes the ad container to
 * showNativeAdView only once. Each PayEntranceMethodData becomes a PayMethodBean for
 * PaymentMethodAdapter, and getSelectedPayChannel later reads the adapter's selection back. Every
 * call to dismiss ends by calling tipListener.close().
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.PayMethodBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.PaymentMethodAdapter

class PaymentMethodDialog(context: Context, private val paymentMethods: List<PayEntranceMethodData>? = null) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * Owner callbacks: close runs after dismissal, showNativeAdView receives the ad container once
     * views are bound, and button runs on a tap of the main button.
     */
    interface TipListener {
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun button()
    }

    var tipListener: TipListener? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var button: TextView? = null
    private var close: ImageView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Stays null until onCreate binds it from the layout, so callers must not read it earlier.
     */
    var nativeAdView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment_method)
        FontManager.applyFontByTag(window?.decorView)
        button = findViewById(R.id.button)
        close = findViewById(R.id.close)
        recyclerView = findViewById(R.id.recyclerView)
        nativeAdView = findViewById(R.id.nativeAdView)
        init()
    }

    /**
     * The list is built before the ad callback runs. The button lambda reads tipListener at click
     * time, but showNativeAdView reads it only here, so a listener set after onCreate never
     * receives the ad container.
     */
    private fun init() {
        initPaymentList()
        button?.setOnClickListener { tipListener?.button() }
        close?.setOnClickListener { dismiss() }
        tipListener?.showNativeAdView(nativeAdView)
    }

    private fun initPaymentList() {
        paymentMethodAdapter = PaymentMethodAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = paymentMethodAdapter
        // A null constructor list still gives the adapter an empty mutable list, so the
        // RecyclerView always has data.
        val beans = paymentMethods?.map { it.toPayMethodBean() }?.toMutableList() ?: mutableListOf()
        paymentMethodAdapter?.setData(beans)
        // Item clicks do nothing in the dialog itself; getSelectedPayChannel reads the selection
        // from the adapter instead.
        paymentMethodAdapter?.setOnItemClickListener(object : PaymentMethodAdapter.OnItemClickListener {
            override fun onItemClick(v: View, position: Int, dataBean: PayMethodBean) {}
        })
    }

    /**
     * Returns null if onCreate has not run yet or if the adapter reports no selection.
     */
    fun getSelectedPayChannel(): String? = paymentMethodAdapter?.selected?.payChannel

    /**
     * The first argument falls back from payPlatform to entranceCode to an empty string, and the
     * label falls back from entranceName to title. The icon depends only on payPlatform: "alipay"
     * gives ic_alipay, while a null payPlatform gives ic_currency even when entranceCode is set.
     */
    private fun PayEntranceMethodData.toPayMethodBean() = PayMethodBean(
        payPlatform ?: entranceCode ?: "",
        entranceName ?: title ?: "",
        when (payPlatform) {
            "wechat" -> R.drawable.ic_wechat
            "alipay" -> R.drawable.ic_alipay
            else -> R.drawable.ic_currency
        },
        selected
    )

    /**
     * The dialog is closed first, so the close callback sees it already dismissed.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
}
