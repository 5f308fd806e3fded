package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking

/** Intimacy added to an AI, and the value after it. */
data class AiIntimacyAddData(val intimacyAdd: Int? = null, val intimacyAfter: Int? = null)
