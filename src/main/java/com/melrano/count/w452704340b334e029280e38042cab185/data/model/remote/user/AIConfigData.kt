package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

/** One page of role cards, and its page number. */
data class AIConfigData(val records: List<RecordsData> = emptyList(), val total: Int = 0, val current: Int = 0)
