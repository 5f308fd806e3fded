package com.melrano.count.app.data.model.remote.square

/** A story of the square: its cover and text, the role slots to cast, and whether the user unlocked it. */
data class StoryDetailData(
    val id: Long = 0,
    val storyName: String? = null,
    val coverUrl: String? = null,
    val description: String? = null,
    val roleList: MutableList<RoleList>? = null,
    val unlocked: Boolean? = null,
)
