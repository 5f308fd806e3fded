package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking

/** An AI's ranking: the user's own rank ("0" or empty when not ranked) and intimacy, and the top list. */
data class IntimacyRankingData(
    val myRankNo: String? = null,
    val myIntimacyValue: String? = null,
    val topList: List<RankingData> = emptyList(),
)
