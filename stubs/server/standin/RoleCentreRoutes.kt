// Stand-in of the app's backend (stubs/server): the routes of the role centre — the moments invite,
// the private album's unlock (the list and the role's details are ChatRoutes.kt's) and deleting a
// role from the user's roles. Plain data built from the requests, no AI.
package standin

/** Per user: the roles invited into the moments, and the album pictures unlocked (user, role, picture id). */
class RoleCentreState {
    val invited = mutableSetOf<Pair<Long, Int>>()
    val albumUnlocked = mutableSetOf<Triple<Long, Int, String>>()
}

fun roleCentreRoutes(server: StandInServer) {
    val state = server.state.roleCentre
    fun Call.aiId(): Int = str("aiId")?.toIntOrNull() ?: throw ApiError(400, "no aiId")

    server.route("content/moments/get") { call -> mapOf("invited" to ((call.user.id to call.aiId()) in state.invited)) }
    server.route("content/moments/invite") { call ->
        // Granted by the V5 unlock (its operation id), by ad or already.
        if (call.str("operationId").isNullOrBlank()) throw ApiError(400, "not unlocked")
        state.invited += call.user.id to call.aiId()
        true
    }
    server.route("v5/privateAlbum/unlock") { call ->
        if (call.str("operationId").isNullOrBlank()) throw ApiError(400, "not unlocked")
        state.albumUnlocked += Triple(call.user.id, call.aiId(), call.str("albumId") ?: throw ApiError(400, "no albumId"))
        true
    }
    server.route("content/myRole/delete") { call ->
        val aiId = call.aiId()
        server.state.home.myRoles[call.user.id]?.removeAll { it.id == aiId }
        server.state.chat.records.removeAll { it.userId == call.user.id && it.aiId == aiId }
        true
    }
}
