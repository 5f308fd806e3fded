// Stand-in of the app's backend (stubs/server): the routes of the role and media screens — the
// video classroom, the exclusive identity with a role, the photo together. Plain data built here, no AI.
package standin

/** Classroom categories and videos; the video files themselves are not served. */
private val CLASSROOM_CATEGORIES = listOf(1L to "新手入门", 2L to "聊天技巧")
private val CLASSROOM_VIDEOS = listOf(
    Triple(11L, 1L, "认识你的AI伙伴"), Triple(12L, 1L, "创建第一个角色"), Triple(21L, 2L, "让对话更有趣")
)

/** The user's exclusive identity with a role (content/identity/…). */
class Identity(
    var exclusiveName: String? = null, var bgPersona: String? = null, var roleRelation: String? = null,
    var bgPersonaUnlocked: Boolean = false, var roleRelationUnlocked: Boolean = false,
)

/** What a photo together costs in coins (members free). */
const val PHOTO_TOGETHER_COST = 10

fun roleRoutes(server: StandInServer) {
    server.route("content/classroom/categoryList") { _ ->
        CLASSROOM_CATEGORIES.map { (id, name) -> mapOf("id" to id, "name" to name) }
    }
    server.route("content/classroom/videoList") { call ->
        val category = call.long("categoryId")
        CLASSROOM_VIDEOS.filter { category == null || it.second == category }.map { (id, _, title) ->
            mapOf("id" to id, "title" to title, "description" to "$title：一分钟了解", "coverUrl" to null,
                "viewCountShow" to id * 10, "orientation" to 1)
        }
    }
    server.route("content/classroom/videoDetail") { call ->
        val id = call.long("id") ?: throw ApiError(400, "no id")
        val video = CLASSROOM_VIDEOS.firstOrNull { it.first == id } ?: throw ApiError(404, "no such video")
        mapOf("videoUrl" to "${server.url}media/classroom/$id.mp4", "title" to video.third,
            "description" to "${video.third}：一分钟了解", "orientation" to 1)
    }

    // Per user and role; each locked part unlocks with the group id of the ads watched for it.
    val identities = mutableMapOf<Pair<Long, String>, Identity>()
    fun Call.identity() = identities.getOrPut(user.id to (str("aiId") ?: throw ApiError(400, "no aiId"))) { Identity() }
    fun Call.unlockedBy(): Identity {
        if (str("groupId").isNullOrBlank()) throw ApiError(400, "no groupId")
        return identity()
    }
    server.route("content/identity/get") { call -> call.identity() }
    server.route("content/identity/save") { call ->
        val name = call.str("exclusiveName")?.trim()
        if (name.isNullOrEmpty()) throw ApiError(400, "专属名称不能为空")
        call.identity().apply {
            exclusiveName = name
            if (bgPersonaUnlocked) bgPersona = call.str("bgPersona")
            if (roleRelationUnlocked) roleRelation = call.str("roleRelation")
        }
    }
    server.route("content/identity/unlockBgPersona") { call -> call.unlockedBy().apply { bgPersonaUnlocked = true } }
    server.route("content/identity/unlockRoleRelation") { call -> call.unlockedBy().apply { roleRelationUnlocked = true } }

    // A photo together: no picture is made by AI; the link names a plain picture the server draws.
    server.route("ai/photo-together/generate") { call ->
        val user = call.user
        val ids = call.longList("roleIds")
        if (ids.isEmpty() || ids.any { it.toInt() !in server.state.chat.roles }) throw ApiError(400, "请选择合照的角色")
        if (!user.vip) call.spend(PHOTO_TOGETHER_COST, "合照")
        mapOf("imageUrl" to "${server.url}static/photo/${user.id}_${ids.joinToString("_")}.png")
    }
}
