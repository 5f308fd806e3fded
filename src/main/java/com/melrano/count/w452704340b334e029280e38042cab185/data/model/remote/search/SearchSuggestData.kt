package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search

/** Words that complete what the user typed. */
data class SearchSuggestData(val keywords: List<String> = emptyList())
