package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import com.melrano.count.app.data.model.remote.coin.V5CoinPackageData

/** A coin package as the purchase dialog shows it. */
data class CurrencyPackageBean(val id: Long, val price: String?, val coin: Int) {
    companion object {
        fun from(data: V5CoinPackageData) = CurrencyPackageBean(data.id, data.price, data.coin)
    }
}
