package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role

/** The preferences the guide stored for the user. */
data class GuidePreferenceV5Data(
    val gender: Int? = null,
    val tagIds: List<Long>? = null,
    val character: String? = null,
    val hobby: String? = null
)
