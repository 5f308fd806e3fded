/*
 * Coin package and gift-purchase answers; absent fields read as 0, null or false.
 */
package com.melrano.count.app.data.model.remote.coin

/** A coin package on sale (v5/coin/packages). */
class V5CoinPackageData(val id: Long = 0, val price: String? = null, val coin: Int = 0)

class BuyGiftQualificationData(val purchasable: Boolean = false)
