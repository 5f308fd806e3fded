package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

/** A role card of the ranking grid and the banners. */
data class RecordsData(
    val id: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val bigImage: String? = null,
    val introduction: String? = null,
)
