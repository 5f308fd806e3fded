// Stand-in of the app's backend (stubs/server): the routes of the home tabs (the role cards and
// their clicks, the intimacy ranking, the user's name, the chat records, the square's popularity
// and scenes, search, the user's own roles), answered from HomeState, a few seeded scenes and
// stories, and the roles, chat records and intimacy of ChatState (ChatRoutes.kt), which also
// answers the roles' details, intimacy raised and the V5 unlock. It is no AI and takes no payment.
package standin

/** A seeded multi-role scene, and its chat room (SceneChatRoutes.kt); its type ends in the number of roles. */
class Scene(val id: Int, val name: String, val type: String, val desc: String, roleIds: List<Int>, val lockedRoleIds: Set<Int>) :
    SceneRoom(name, roleIds)

class Story(val id: Int, val name: String, val desc: String)

/** The home tabs' state, per user where it says so; the roles, records and intimacy are [chat]'s. */
class HomeState(private val chat: ChatState) {
    val scenes = listOf(
        Scene(101, "校园午后", "MULTI_2", "放学后的篮球场边，学妹和学长都在等你", listOf(3, 2), setOf(2)),
        Scene(102, "侦探事务所", "MULTI_3", "一桩离奇的案子，三个人一起破解", listOf(6, 4, 5), setOf(4, 5)),
        Scene(103, "海边露营", "MULTI_2", "星空下的帐篷和篝火", listOf(8, 7), emptySet()),
    )
    val stories = listOf(Story(201, "星际迷航", "和宇航员一起回到地球"), Story(202, "咖啡店的秘密", "咖啡店里藏着一封旧信"))

    /** Per user: the roles they created (the role-creation screen adds them). */
    val myRoles = mutableMapOf<Long, MutableList<Role>>()
    /** The card clicks reported: AI id and where it was clicked. */
    val clickStats = mutableListOf<Pair<String, String>>()

    val roles get() = chat.roles.values.toList()

    fun role(id: String?): Role = chat.roles[id?.toIntOrNull()] ?: throw ApiError(404, "角色不存在")

    fun intimacy(userId: Long, aiId: Int) = chat.intimacy[userId to aiId] ?: 0

    /** The AIs the user has chat records with, the latest first, with the last message of each. */
    fun chatRecords(userId: Long): List<Pair<Int, String>> =
        chat.records.filter { it.userId == userId }.sortedByDescending { it.id }.distinctBy { it.aiId }
            .map { it.aiId to it.aiAnswer.ifEmpty { it.userQuestion } }
}

private fun Role.details(unlocked: Boolean? = null) =
    mapOf("id" to id, "aiName" to name, "avatar" to null, "gender" to gender, "unlocked" to unlocked)

private fun Scene.data(home: HomeState) = mapOf(
    "id" to id, "sceneType" to type, "sceneName" to name, "title" to name, "description" to desc,
    "roles" to roleIds.map { home.role(it.toString()).details(unlocked = it !in lockedRoleIds) },
    "chats" to roleIds.map { mapOf("aiId" to it, "aiName" to home.role(it.toString()).name) },
)

private fun <T> List<T>.page(current: Int, size: Int): List<T> = drop((current - 1).coerceAtLeast(0) * size).take(size)

fun homeRoutes(server: StandInServer) {
    val home = server.state.home

    server.route("content/aiAdConfig/page") { call ->
        val all = if (call.str("type") == "featured") home.roles.filter { it.featured } else home.roles
        val current = call.int("current") ?: 1
        val records = all.page(current, call.int("size") ?: 10).map {
            mapOf("id" to it.id, "aiName" to it.name, "avatar" to null, "bigImage" to null, "introduction" to it.introduction)
        }
        mapOf("records" to records, "total" to all.size, "current" to current)
    }

    server.route("content/aiAdConfig/clickStat") { call ->
        home.clickStats += call.str("aiAdConfigId").orEmpty() to call.str("source").orEmpty()
        true
    }

    server.route("content/aiAdConfig/ranking") { call ->
        val role = home.role(call.str("aiAdConfigId"))
        val ranked = server.state.users.map { it to home.intimacy(it.id, role.id) }
            .filter { it.second > 0 }.sortedByDescending { it.second }
        val me = call.user
        val myRank = ranked.indexOfFirst { it.first.id == me.id } + 1
        mapOf(
            "myRankNo" to myRank.toString(),
            "myIntimacyValue" to home.intimacy(me.id, role.id).toString(),
            "topList" to ranked.take(20).mapIndexed { i, (user, value) ->
                mapOf("rankNo" to i + 1, "userId" to user.id.toString(), "userNickname" to user.nickname, "userAvatar" to null, "intimacyValue" to value)
            },
        )
    }

    server.route("content/aiIntimacy/list") { home.roles.map { it.details() } }

    server.route("user/userInfo/detail") { call -> mapOf("userNickname" to call.user.nickname, "userId" to call.user.id.toString()) }

    server.route("user/userInfo/update") { call ->
        val nickname = call.str("nickname")?.trim()
        if (nickname.isNullOrEmpty()) throw ApiError(400, "称呼不能为空")
        call.user.nickname = nickname
        true
    }

    server.route("content/message/list") { call ->
        val user = call.user
        val all = home.chatRecords(user.id)
        val records = all.page(call.int("current") ?: 1, call.int("size") ?: 10).map { (aiId, message) ->
            val role = home.role(aiId.toString())
            mapOf("aiId" to aiId, "aiName" to role.name, "avatar" to null, "lastMessage" to message,
                "intimacyValue" to home.intimacy(user.id, aiId))
        }
        mapOf("hasMomentUnread" to false, "records" to records, "total" to all.size)
    }

    server.route("ai/plaza/popularity") {
        home.roles.sortedByDescending { role -> server.state.users.sumOf { home.intimacy(it.id, role.id) } }.take(6)
            .map { mapOf("aiId" to it.id, "aiName" to it.name, "avatar" to null) }
    }

    server.route("ai/scene/list") { call ->
        val type = call.str("sceneType").orEmpty()
        val all = home.scenes.filter { type.isEmpty() || it.type == type }
        mapOf("records" to all.page(call.int("current") ?: 1, call.int("size") ?: 20).map { it.data(home) }, "total" to all.size)
    }

    server.route("content/search/query") { call ->
        val keyword = call.str("keyword")?.trim().orEmpty()
        if (keyword.isEmpty()) throw ApiError(400, "请输入搜索内容")
        val category = call.str("category") ?: "CHARACTER"
        val records = when (category) {
            "MULTI_SCENE" -> home.scenes.filter { s -> keyword in s.name || keyword in s.desc || s.roleIds.any { keyword in home.role(it.toString()).name } }
                .map { s -> s.data(home).let { mapOf("id" to s.id, "name" to s.name, "description" to s.desc, "sceneType" to s.type, "roles" to it["roles"]) } }
            "STORY" -> home.stories.filter { keyword in it.name || keyword in it.desc }
                .map { mapOf("id" to it.id, "name" to it.name, "description" to it.desc) }
            else -> home.roles.filter { keyword in it.name || keyword in it.introduction }
                .map { mapOf("id" to it.id, "name" to it.name, "avatar" to null, "description" to it.introduction) }
        }
        mapOf("category" to category, "records" to records)
    }

    server.route("content/search/suggest") { call ->
        val keyword = call.str("keyword")?.trim().orEmpty()
        val names = home.roles.map { it.name } + home.scenes.map { it.name } + home.stories.map { it.name }
        mapOf("keywords" to if (keyword.isEmpty()) names.take(5) else names.filter { keyword in it }.take(8))
    }

    server.route("content/myRole/list") { call ->
        home.myRoles[call.user.id].orEmpty().map { mapOf("id" to it.id, "aiName" to it.name, "avatar" to null) }
    }
}
