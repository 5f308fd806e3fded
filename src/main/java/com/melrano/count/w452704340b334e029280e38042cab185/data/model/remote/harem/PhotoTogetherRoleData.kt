package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** A role that may be in a photo together. */
data class PhotoTogetherRoleData(val aiId: Int = 0, val aiName: String? = null, val avatar: String? = null)
