/*
 * Models a paged list of member orders.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member

/**
 * amount is a Double; statusName and the id strings default to empty strings, not null.
 */
class V5MemberOrderItemData(
    val orderNo: String = "", val packageName: String = "", val payTime: String? = null, val orderTime: String? = null,
    val amount: Double = 0.0, val statusName: String = "", val comicRechargeUserId: String = "",
)

/**
 * current, pages and total are Longs defaulting to 0; records defaults to an empty list.
 */
class MemberOrderPageData(val records: List<V5MemberOrderItemData> = emptyList(), val current: Long = 0, val pages: Long = 0, val total: Long = 0)
