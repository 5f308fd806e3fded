package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity

/** A video to play; orientation 1 portrait, 2 landscape. */
data class ClassroomVideoDetailData(
    val videoUrl: String? = null,
    val title: String? = null,
    val description: String? = null,
    val orientation: Int? = null
)
