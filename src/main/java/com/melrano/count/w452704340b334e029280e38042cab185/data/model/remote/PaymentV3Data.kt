package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote

/** A member order made for payment. */
class PaymentV3Data(val orderNo: String = "", val payUrl: String? = null)
