// Stand-in of the app's backend (stubs/server): the harem. The chat's roles (ChatState); per user the
// palaces (empty at first), the limited dungeon's window, its cast of palace roles and its story room
// (a PLOT room of SceneChatRoutes.kt), the garden's photo roles, the games' scripts, sleep stories and
// read-aloud (which costs coins). It is no AI: lines are fixed templates filled with the role's name.
// What it needs unlocked was unlocked through the chat routes' v5/unlock/* (ChatState.unlocked).
package standin

const val FIRST_PALACES = 3
const val TTS_COST = 5

class HaremState(private val chat: ChatState) {
    val roles: Collection<Role> get() = chat.roles.values
    /** Per user, each palace's role id, 0 when empty. */
    val palaces = mutableMapOf<Long, MutableList<Int>>()
    /** The dungeon's window: NOT_STARTED, ONGOING or ENDED. */
    var dungeonStatus = "NOT_STARTED"
    var dungeonStartTime = "12月20日 20:00"
    var dungeonStoryId = 9001L
    var nextRoomId = 5001L
    /** Per user, the palace roles picked for the dungeon's story. */
    val dungeonCasts = mutableMapOf<Long, List<Int>>()
    val sleepUnlocks = mutableListOf<Pair<Long, Int>>()
    val gestures = listOf("ROCK", "SCISSORS", "PAPER")
    var round = 0
    val scripts = listOf(
        mapOf("sceneType" to "PILLOW_TALK", "sort" to 2, "template" to "夜深了，{{角色名}}靠在你肩头轻声说：今日见你，便觉满心欢喜。"),
        mapOf("sceneType" to "GREETING", "sort" to 1, "template" to "{{角色名}}款款行礼：陛下万福，今日可要与我共度片刻？"),
    )

    fun role(id: Int?): Role = chat.roles[id] ?: throw ApiError(400, "no such role")

    /** Whether the user may use [code]'s unlock of [resourceId]: a member, or unlocked; [consume] uses it up. */
    fun unlocked(user: User, code: String, resourceId: String?, consume: Boolean = false): Boolean {
        val key = Triple(user.id, code, resourceId.orEmpty())
        return user.vip || (if (consume) chat.unlocked.remove(key) else key in chat.unlocked)
    }
    fun palacesOf(user: User): MutableList<Int> = palaces.getOrPut(user.id) { MutableList(FIRST_PALACES) { 0 } }

    /** The dungeon's cast (content/story/selectRoles of its story): palace roles, after the dungeon's unlock. */
    fun castDungeon(call: Call): Boolean {
        val user = call.user
        if (call.str("groupId").isNullOrBlank() || !unlocked(user, "HAREM_DUNGEON", dungeonStoryId.toString())) throw ApiError(403, "未解锁")
        val ids = call.body.getAsJsonArray("bindings")?.map { it.asJsonObject.get("actorAiId").asInt }.orEmpty().distinct()
        if (ids.isEmpty()) throw ApiError(400, "请选择进入副本的角色")
        if (ids.any { it !in palacesOf(user) }) throw ApiError(400, "角色不在你的后宫")
        dungeonCasts[user.id] = ids
        return true
    }
}

fun haremRoutes(server: StandInServer) {
    val state = server.state
    val harem = state.harem

    fun palaceRoles(user: User) = harem.palacesOf(user).filter { it != 0 }.map { id -> mapOf("aiId" to id, "aiName" to harem.role(id).name, "avatar" to null) }

    fun slots(user: User) = mapOf("slots" to harem.palacesOf(user).map { id ->
        val role = harem.roles.firstOrNull { it.id == id }
        mapOf("occupied" to (role != null), "aiId" to id, "aiName" to role?.name, "avatar" to null, "intimacyValue" to if (role != null) state.chat.intimacy[user.id to id] ?: 0 else 0)
    })

    server.route("ai/harem/overview") { call -> slots(call.user) }

    server.route("ai/harem/expand") { call ->
        val user = call.user
        if (!harem.unlocked(user, "HAREM_EXPAND", call.str("resourceId"), consume = true)) throw ApiError(403, "未解锁")
        harem.palacesOf(user) += 0
        slots(user)
    }

    server.route("ai/harem/join") { call ->
        val user = call.user
        val role = harem.role(call.str("aiKey")?.toIntOrNull())
        val palaces = harem.palacesOf(user)
        if (role.id in palaces) return@route false
        val free = palaces.indexOf(0)
        if (free < 0) throw ApiError(400, "宫殿已满，请先扩建")
        if (!harem.unlocked(user, "HAREM_ENTER_PALACE", call.str("sourceEventId"), consume = true)) throw ApiError(403, "未解锁")
        palaces[free] = role.id
        true
    }

    server.route("ai/harem/coldPalace") { call ->
        val palaces = harem.palacesOf(call.user)
        val i = palaces.indexOf(call.int("roleId"))
        if (i < 0) throw ApiError(400, "TA不在你的后宫")
        palaces[i] = 0
        "ok"
    }

    server.route("content/harem/dungeonStatus") { call ->
        call.user
        mapOf("status" to harem.dungeonStatus, "startTime" to harem.dungeonStartTime)
    }

    server.route("content/harem/dungeonConfig") { call ->
        call.user
        mapOf("storyId" to harem.dungeonStoryId, "popupImageUrl" to null)
    }

    server.route("content/story/enter") { call ->
        call.user
        state.create.storyRoom(state, call)?.let { return@route mapOf("roomId" to it) }
        if (call.str("storyId") != harem.dungeonStoryId.toString()) throw ApiError(400, "no such story")
        val cast = harem.dungeonCasts[call.user.id] ?: throw ApiError(400, "请先选择角色")
        val roomId = harem.nextRoomId++
        state.scene.rooms["PLOT:$roomId"] = SceneRoom("限时副本", cast)
        mapOf("roomId" to roomId)
    }

    // The bath shows the local art: no picture is served, only the role's gender and the fog.
    server.route("ai/harem/bath") { call ->
        val user = call.user
        val role = harem.role(call.int("roleId"))
        if (!harem.unlocked(user, "HAREM_BATH", role.id.toString())) throw ApiError(403, "未解锁")
        mapOf("imageUrl" to "", "gender" to role.gender, "needWipe" to true, "roleAlbumImage" to null)
    }

    server.route("content/harem/sleepList") { call -> palaceRoles(call.user) }

    // The garden's group photo may show the roles of the user's palaces.
    server.route("ai/photo-together/roles") { call -> palaceRoles(call.user) }

    server.route("ai/harem/sleepUnlock") { call ->
        val user = call.user
        val role = harem.role(call.int("roleId"))
        harem.sleepUnlocks += user.id to role.id
        mapOf(
            "id" to harem.sleepUnlocks.size, "aiId" to role.id, "aiName" to role.name,
            "content" to "${role.name}为你掖好被角，轻声讲起江南的雨：雨落青瓦，灯影摇摇，你慢慢闭上眼睛……",
        )
    }

    // Reading a text aloud costs coins (members read free); there is no voice here, only a link.
    server.route("ai/chat/tts") { call ->
        val user = call.user
        if (!user.vip) call.spend(TTS_COST, "后宫朗读")
        val msgId = call.str("msgId").orEmpty()
        mapOf("fileUrl" to "${server.url}tts/$msgId.mp3")
    }

    server.route("content/aiScript/list") { harem.scripts }

    server.route("content/aiScript/generate") { call ->
        val user = call.user
        val role = harem.role(call.int("aid"))
        val scene = call.str("sceneType").orEmpty()
        if (!harem.unlocked(user, "HAREM_$scene", role.id.toString())) throw ApiError(403, "未解锁")
        val template = harem.scripts.firstOrNull { it["sceneType"] == scene }?.get("template") as? String ?: throw ApiError(400, "no script")
        mapOf("content" to template.replace("{{角色名}}", role.name))
    }

    server.route("content/harem/guessWine/start") { call ->
        val role = harem.role(call.int("roleId"))
        mapOf("gameId" to "${call.user.id}-${role.id}", "intro" to "${role.name}举杯笑道：来，猜拳行酒令，输的人饮一杯！")
    }

    server.route("content/harem/guessWine/play") { call ->
        val role = harem.role(call.str("gameId")?.substringAfter('-')?.toIntOrNull())
        val mine = harem.gestures.indexOf(call.str("gesture"))
        if (mine < 0) throw ApiError(400, "gesture must be ROCK, SCISSORS or PAPER")
        val hers = harem.round++ % 3
        // ROCK beats SCISSORS beats PAPER beats ROCK: the next in the list loses.
        val result = when (hers) { mine -> "DRAW"; (mine + 1) % 3 -> "WIN"; else -> "LOSE" }
        val names = listOf("石头", "剪刀", "布")
        val line = when (result) { "WIN" -> "你赢了，${role.name}饮下一杯。"; "LOSE" -> "你输了，请饮一杯！"; else -> "平局，再来！" }
        mapOf("aiGesture" to harem.gestures[hers], "result" to result, "text" to "${role.name}出了${names[hers]}，$line")
    }
}
