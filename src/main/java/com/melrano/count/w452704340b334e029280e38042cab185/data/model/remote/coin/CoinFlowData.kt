/*
 * Models a page of coin flow records.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.coin

/**
 * changeAmount and coinType are Ints that default to 0; the text fields are nullable.
 */
class CoinFlowRecordData(
    val flowId: Long = 0, val sceneDesc: String? = null, val bizTypeDesc: String? = null,
    val createTime: String? = null, val changeAmount: Int = 0, val coinType: Int = 0,
)

/**
 * records is nullable; current defaults to 0.
 */
class CoinFlowPageData(val records: List<CoinFlowRecordData>? = null, val current: Int = 0)
