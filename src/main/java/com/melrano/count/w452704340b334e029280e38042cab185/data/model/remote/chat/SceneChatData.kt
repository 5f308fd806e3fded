/*
 * Models multi-role chat rooms: a room lists SceneRoleData entries, while history pages and
 * replies both carry SceneMessageData, whose aiId tells a role's message from the user's. Every
 * field here is nullable.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat

/** A chat room with several roles (a scene, a group or a story): its title and roles. */
data class SceneChatData(
    val roomId: String? = null,
    val title: String? = null,
    val roles: List<SceneRoleData>? = null,
)

/**
 * A room's role: its id, name and introduction, all nullable.
 */
data class SceneRoleData(val aiId: Int? = null, val aiName: String? = null, val introduction: String? = null)

/** One message of a room: a role's (aiId set) or the user's (aiId null). */
data class SceneMessageData(val aiId: Int? = null, val aiName: String? = null, val content: String? = null)

/**
 * One history page; records may be null as well as empty.
 */
data class SceneHistoryData(val records: List<SceneMessageData>? = null)

/** The answers to one message, one per role that speaks. */
data class SceneReplyData(val replies: List<SceneMessageData>? = null)
