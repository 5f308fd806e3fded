package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** A generated photo together with roles. */
data class PhotoTogetherGenerateData(val imageUrl: String? = null)
