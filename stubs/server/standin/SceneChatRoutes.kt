// Stand-in of the app's backend (stubs/server): the chats with several roles, a scene of the square
// (SCENE: the room is the scene HomeState.scenes lists under that id), a group the user made (GROUP)
// or a story (PLOT), named by a roomId.
// It is no AI: each role of the room answers with a plain text made from the user's message, in turn.
// Its refusals are the one-to-one chat's: 601 when today's free messages are used up (the first role's
// "continue" unlock adds more), 606/607 while the first role is locked, 603 for a members' room and 609
// when a room's coin cost is not covered.
package standin

import java.time.LocalDate

open class SceneRoom(
    val title: String, val roleIds: List<Int>,
    var vipOnly: Boolean = false,
    /** Coins each message costs; 0 for a free room. */
    var coinCost: Int = 0,
)

class SceneLine(val userId: Long, val key: String, val aiId: Int?, val content: String, val day: LocalDate = LocalDate.now())

class SceneState {
    /** The group and story rooms by "TYPE:id"; a SCENE room is its scene (HomeState.scenes). */
    val rooms = mutableMapOf(
        "GROUP:room-g1" to SceneRoom("我的群聊", listOf(101, 102, 103)),
        "PLOT:room-p1" to SceneRoom("雨夜的图书馆", listOf(102, 101)),
    )
    val lines = mutableListOf<SceneLine>()
}

fun sceneChatRoutes(server: StandInServer) {
    val chat = server.state.chat
    val scene = server.state.scene
    fun Call.key() = "${str("roomType")}:${str("roomId")}"
    fun Call.room(): SceneRoom =
        (if (str("roomType") == "SCENE") state.home.scenes.firstOrNull { it.id.toString() == str("roomId") } else scene.rooms[key()])
            ?: throw ApiError(404, "no such room")
    fun Call.roles() = room().roleIds.map { chat.roles[it] ?: throw ApiError(404, "no such role") }

    server.route("content/sceneChat/info") { call ->
        val room = call.room()
        mapOf("roomId" to call.str("roomId"), "title" to room.title,
            "roles" to call.roles().map { mapOf("aiId" to it.id, "aiName" to it.name, "introduction" to it.introduction) })
    }
    server.route("content/sceneChat/history") { call ->
        val key = call.key().also { call.room() }
        mapOf("records" to scene.lines.filter { it.userId == call.user.id && it.key == key }.map {
            mapOf("aiId" to it.aiId, "aiName" to it.aiId?.let { id -> chat.roles[id]?.name }, "content" to it.content)
        })
    }
    server.route("content/sceneChat/send") { call ->
        val user = call.user
        val room = call.room()
        val roles = call.roles()
        val first = roles.first()
        val content = call.str("content").orEmpty().trim()
        if (content.isEmpty()) throw ApiError(400, "消息不能为空")
        if (room.vipOnly && !user.vip) throw ApiError(603, "该场景为会员专享")
        val lock = chat.lockOf(user, first)
        if (lock != 0) throw ApiError(lock, "该场景需要解锁")
        val key = call.key()
        val today = scene.lines.count { it.userId == user.id && it.key == key && it.aiId == null && it.day == LocalDate.now() }
        if (!user.vip && today >= chat.freeMessagesPerDay + (chat.extraMessages[user.id to first.id] ?: 0)) {
            throw ApiError(601, "今日免费对话次数已用完")
        }
        if (room.coinCost > 0) call.spend(room.coinCost, "付费消息")
        scene.lines += SceneLine(user.id, key, null, content)
        val replies = roles.map { SceneLine(user.id, key, it.id, "你说「$content」，${it.name}听到了。") }
        scene.lines += replies
        mapOf("replies" to replies.map { mapOf("aiId" to it.aiId, "aiName" to chat.roles[it.aiId]?.name, "content" to it.content) })
    }
}
