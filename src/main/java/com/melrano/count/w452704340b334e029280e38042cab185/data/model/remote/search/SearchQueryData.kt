package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search

/** The results of a search in one category. */
data class SearchQueryData(val category: String? = null, val records: List<SearchRecordData> = emptyList())
