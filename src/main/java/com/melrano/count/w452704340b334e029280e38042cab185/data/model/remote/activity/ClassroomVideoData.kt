package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity

/** A classroom video in the list. */
data class ClassroomVideoData(
    val id: Long? = null,
    val title: String? = null,
    val description: String? = null,
    val coverUrl: String? = null,
    val viewCountShow: Int = 0,
    val orientation: Int? = null
)
