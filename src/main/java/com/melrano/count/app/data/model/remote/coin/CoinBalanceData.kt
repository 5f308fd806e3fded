package com.melrano.count.app.data.model.remote.coin

/** The user's coins (user/coin/balance). */
class CoinBalanceData(val totalCoin: Long = 0)
