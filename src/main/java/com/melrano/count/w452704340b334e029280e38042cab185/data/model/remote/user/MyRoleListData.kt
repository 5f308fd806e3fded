package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

/** A role the user created. */
data class MyRoleListData(val id: Int? = null, val aiName: String? = null, val avatar: String? = null)
