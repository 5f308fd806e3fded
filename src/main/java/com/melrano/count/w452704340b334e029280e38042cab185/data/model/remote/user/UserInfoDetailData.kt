package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

/** The user as the rankings show them. */
data class UserInfoDetailData(val userNickname: String? = null, val userId: String? = null)
