// Stand-in of the app's backend (stubs/server): creating a multi-role scene (a GROUP room of the
// roles the user picked) and starting a story of the square (its list and detail, casting its role
// slots, then a PLOT room of the cast AIs, entered through content/story/enter in HaremRoutes.kt).
// Both need the V5 unlock of the chat routes (ChatState.unlocked): a scene's is used up by creating it.
package standin

class StorySlot(val code: String, val name: String)

class StoryCast(val slot: String, val actorType: String, val actorAiId: Int)

class CreateState {
    /** The role slots of the home's stories (HomeState.stories), by story id. */
    val slots = mapOf(
        201 to listOf(StorySlot("CAPTAIN", "舰长"), StorySlot("ASTRONAUT", "宇航员"), StorySlot("ENGINEER", "工程师")),
        202 to listOf(StorySlot("GUEST", "客人"), StorySlot("OWNER", "店主")),
    )
    /** Per user and story, the cast last chosen. */
    val casts = mutableMapOf<Pair<Long, Int>, List<StoryCast>>()
    var nextSceneId = 3001L
    var nextRoomId = 7001L
}

fun createRoutes(server: StandInServer) {
    val state = server.state
    val create = state.create
    fun Call.story() = state.home.stories.firstOrNull { it.id.toString() == str("storyId") } ?: throw ApiError(404, "剧情不存在")
    fun Call.storyUnlocked(story: Story) = state.harem.unlocked(user, "SQUARE_STORY", story.id.toString())

    server.route("content/story/list") { call ->
        call.user
        state.home.stories.map { mapOf("id" to it.id, "storyName" to it.name, "description" to it.desc, "coverUrl" to null) }
    }

    server.route("content/story/detail") { call ->
        val story = call.story()
        val cast = create.casts[call.user.id to story.id].orEmpty()
        mapOf(
            "id" to story.id, "storyName" to story.name, "coverUrl" to null, "description" to story.desc, "unlocked" to call.storyUnlocked(story),
            "roleList" to create.slots[story.id].orEmpty().map { slot ->
                val actor = cast.firstOrNull { it.slot == slot.code }
                val name = when (actor?.actorType) {
                    "USER" -> call.user.nickname
                    "AI" -> state.chat.roles[actor.actorAiId]?.name
                    else -> null
                }
                mapOf("roleId" to slot.code, "roleName" to slot.name, "actorType" to actor?.actorType, "actorAiId" to (actor?.actorAiId ?: 0),
                    "actorDisplayName" to name, "avatarUrl" to null)
            },
        )
    }

    server.route("content/story/selectRoles") { call ->
        if (call.str("storyId") == state.harem.dungeonStoryId.toString()) return@route state.harem.castDungeon(call)
        val story = call.story()
        if (call.str("groupId").isNullOrBlank() || !call.storyUnlocked(story)) throw ApiError(403, "未解锁")
        val codes = create.slots[story.id].orEmpty().map { it.code }
        val cast = call.body.getAsJsonArray("bindings")?.map { it.asJsonObject }.orEmpty().map {
            StoryCast(it.get("roleSlotCode").asString, it.get("actorType").asString, it.get("actorAiId").asInt)
        }
        if (cast.size < 2 || cast.none { it.actorType == "USER" }) throw ApiError(400, "至少选择2个角色，且包含你自己")
        if (cast.any { it.slot !in codes } || cast.map { it.slot }.distinct().size != cast.size) throw ApiError(400, "角色位置不存在")
        if (cast.any { it.actorType == "AI" && it.actorAiId !in state.chat.roles }) throw ApiError(404, "角色不存在")
        create.casts[call.user.id to story.id] = cast
        true
    }

    server.route("content/multiScene/create") { call ->
        val user = call.user
        val description = call.str("description")?.trim().orEmpty()
        if (description.isEmpty()) throw ApiError(400, "请输入场景描述")
        val aiIds = call.longList("aiIds").map { it.toInt() }.distinct()
        if (aiIds.size < 2) throw ApiError(400, "请选择角色")
        if (aiIds.any { it !in state.chat.roles }) throw ApiError(404, "角色不存在")
        if (call.str("operationId").isNullOrBlank() || !state.harem.unlocked(user, "MULTI_SCENE_CREATE", call.str("resourceId"), consume = true)) {
            throw ApiError(403, "未解锁")
        }
        val roomId = create.nextRoomId++
        state.scene.rooms["GROUP:$roomId"] = SceneRoom(description, aiIds)
        mapOf("sceneId" to create.nextSceneId++, "roomId" to roomId)
    }
}

/** The PLOT room of a home story the user cast, or null for any other story (the harem's dungeon). */
fun CreateState.storyRoom(state: ServerState, call: Call): Long? {
    val story = state.home.stories.firstOrNull { it.id.toString() == call.str("storyId") } ?: return null
    val cast = casts[call.user.id to story.id] ?: throw ApiError(400, "请先选择角色")
    val roomId = nextRoomId++
    state.scene.rooms["PLOT:$roomId"] = SceneRoom(story.name, cast.filter { it.actorType == "AI" }.map { it.actorAiId })
    return roomId
}
