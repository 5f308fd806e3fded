package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square

/** A story of the square's list. */
data class StoryData(val id: Long = 0, val storyName: String? = null, val description: String? = null, val coverUrl: String? = null)
