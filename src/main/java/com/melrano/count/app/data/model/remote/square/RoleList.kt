package com.melrano.count.app.data.model.remote.square

/** A role slot of a story ([roleId] its code) and the actor cast in it: the user ("USER") or an AI. */
data class RoleList(
    val roleId: String = "",
    val roleName: String? = null,
    var actorType: String? = null,
    var actorAiId: Int = 0,
    var actorDisplayName: String? = null,
    var avatarUrl: String? = null,
)
