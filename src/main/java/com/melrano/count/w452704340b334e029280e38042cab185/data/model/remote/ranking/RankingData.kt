package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking

/** A row of an AI's intimacy ranking: a user, their rank and intimacy. */
data class RankingData(
    val rankNo: Int? = null,
    val userId: String? = null,
    val userNickname: String? = null,
    val userAvatar: String? = null,
    val intimacyValue: Int? = null,
)
