package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** source: 1 skipped on the first page, 2 skipped on the second, 3 submitted. */
data class GuideSubmitV5Request(
    val gender: Int,
    val tagIds: List<Long>?,
    val character: String,
    val hobby: String,
    val source: Int
)
