package com.melrano.count.app.data.model.remote.coin

/** A coin package on sale: coin coins for price yuan. */
data class V5CoinPackageData(val id: Long = 0, val price: String? = null, val coin: Int = 0)
