// Stand-in of the app's backend (stubs/server): the routes of the home tabs (the role cards and
// their clicks, the AI configs, intimacy and its ranking, the user's name, the chat records, the
// square's popularity and scenes, search, the user's own roles) and the V5 unlock, answered from
// HomeState, which a few plain seeded roles, scenes and stories start. It is no AI and takes no
// payment: an unlock is completed by an ad the app reports, or is free for a VIP.
package standin

import java.util.UUID

/** A seeded AI role: 1 male, 2 female. */
class Role(val id: Int, val name: String, val gender: Int, val intro: String, val featured: Boolean = false)

/** A seeded multi-role scene; its type ends in the number of roles. */
class Scene(val id: Int, val name: String, val type: String, val desc: String, val roleIds: List<Int>, val lockedRoleIds: Set<Int>)

class Story(val id: Int, val name: String, val desc: String)

/** The home tabs' state, per user where it says so. */
class HomeState {
    val roles = listOf(
        Role(1, "林晚晴", 2, "温柔的钢琴老师，喜欢在雨天弹琴", featured = true),
        Role(2, "苏沐", 1, "阳光篮球少年，话多又爱笑", featured = true),
        Role(3, "白若溪", 2, "古灵精怪的学妹，总有新点子"),
        Role(4, "陆景深", 1, "高冷的总裁，只对你温柔"),
        Role(5, "夏知微", 2, "元气满满的咖啡店员"),
        Role(6, "顾言", 1, "话不多的神秘侦探"),
        Role(7, "沈星", 2, "刚从太空站回来的宇航员"),
        Role(8, "江屿", 1, "住在海边的摄影师"),
        Role(9, "叶清欢", 2, "爱读诗的图书管理员"),
        Role(10, "程野", 1, "机车店的老板"),
        Role(11, "许念", 2, "会做甜点的邻家姐姐"),
        Role(12, "周予安", 1, "医学院的学长"),
    )
    val scenes = listOf(
        Scene(101, "校园午后", "MULTI_2", "放学后的篮球场边，学妹和学长都在等你", listOf(3, 2), setOf(2)),
        Scene(102, "侦探事务所", "MULTI_3", "一桩离奇的案子，三个人一起破解", listOf(6, 4, 5), setOf(4, 5)),
        Scene(103, "海边露营", "MULTI_2", "星空下的帐篷和篝火", listOf(8, 7), emptySet()),
    )
    val stories = listOf(Story(201, "星际迷航", "和宇航员一起回到地球"), Story(202, "咖啡店的秘密", "咖啡店里藏着一封旧信"))

    /** Per user: intimacy per AI id. */
    val intimacy = mutableMapOf<Long, MutableMap<Int, Int>>()
    /** Per user: the AIs they have a chat record with, the latest first, with its last message. */
    val chatRecords = mutableMapOf<Long, LinkedHashMap<Int, String>>()
    /** Users whose moments have something unread. */
    val momentUnread = mutableSetOf<Long>()
    /** Per user: the roles they created (the role-creation screen adds them). */
    val myRoles = mutableMapOf<Long, MutableList<Role>>()
    /** The card clicks reported: AI id and where it was clicked. */
    val clickStats = mutableListOf<Pair<String, String>>()
    /** Unlocks done, as "userId|businessCode|resourceId", and the operations started for them. */
    val unlocked = mutableSetOf<String>()
    val operations = mutableMapOf<String, String>()

    fun role(id: String?): Role = roles.firstOrNull { it.id.toString() == id } ?: throw ApiError(404, "角色不存在")

    fun intimacyOf(userId: Long) = intimacy.getOrPut(userId) { mutableMapOf() }

    /** Puts [aiId] first in the user's chat records with [message]. */
    fun record(userId: Long, aiId: Int, message: String) {
        val records = chatRecords.getOrPut(userId) { LinkedHashMap() }
        records.remove(aiId)
        val rest = LinkedHashMap(records)
        records.clear()
        records[aiId] = message
        records.putAll(rest)
    }
}

/** How much intimacy one rewarded ad adds. */
const val INTIMACY_PER_AD = 10

private fun Role.details(unlocked: Boolean? = null) =
    mapOf("id" to id, "aiName" to name, "avatar" to null, "gender" to gender, "unlocked" to unlocked)

private fun Scene.data(home: HomeState) = mapOf(
    "id" to id, "sceneType" to type, "sceneName" to name, "description" to desc,
    "roles" to roleIds.map { home.role(it.toString()).details(unlocked = it !in lockedRoleIds) },
)

private fun <T> List<T>.page(current: Int, size: Int): List<T> = drop((current - 1).coerceAtLeast(0) * size).take(size)

fun homeRoutes(server: StandInServer) {
    val home = server.state.home

    server.route("content/aiAdConfig/page") { call ->
        val all = if (call.str("type") == "featured") home.roles.filter { it.featured } else home.roles
        val records = all.page(call.int("current") ?: 1, call.int("size") ?: 10).map {
            mapOf("id" to it.id, "aiName" to it.name, "avatar" to null, "bigImage" to null, "introduction" to it.intro)
        }
        mapOf("records" to records, "total" to all.size)
    }

    server.route("content/aiAdConfig/get") { call -> home.role(call.str("aiAdConfigId")).details() }

    server.route("content/aiAdConfig/clickStat") { call ->
        home.clickStats += call.str("aiAdConfigId").orEmpty() to call.str("source").orEmpty()
        true
    }

    server.route("content/aiAdConfig/ranking") { call ->
        val role = home.role(call.str("aiAdConfigId"))
        val ranked = server.state.users.map { it to (home.intimacy[it.id]?.get(role.id) ?: 0) }
            .filter { it.second > 0 }.sortedByDescending { it.second }
        val me = call.user
        val myRank = ranked.indexOfFirst { it.first.id == me.id } + 1
        mapOf(
            "myRankNo" to myRank.toString(),
            "myIntimacyValue" to (home.intimacy[me.id]?.get(role.id) ?: 0).toString(),
            "topList" to ranked.take(20).mapIndexed { i, (user, value) ->
                mapOf("rankNo" to i + 1, "userId" to user.id.toString(), "userNickname" to user.nickname, "userAvatar" to null, "intimacyValue" to value)
            },
        )
    }

    server.route("content/aiIntimacy/add") { call ->
        val role = home.role(call.str("aiAdConfigId"))
        val user = call.user
        val add = if (call.str("unlockMode") == "reward_video") INTIMACY_PER_AD else 1
        val after = (home.intimacyOf(user.id)[role.id] ?: 0) + add
        home.intimacyOf(user.id)[role.id] = after
        home.record(user.id, role.id, "亲密度 +$add")
        mapOf("intimacyAdd" to add, "intimacyAfter" to after)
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
        val all = home.chatRecords[user.id].orEmpty().entries.toList()
        val records = all.page(call.int("current") ?: 1, call.int("size") ?: 10).map { (aiId, message) ->
            val role = home.role(aiId.toString())
            mapOf("aiId" to aiId, "aiName" to role.name, "avatar" to null, "lastMessage" to message,
                "intimacyValue" to (home.intimacy[user.id]?.get(aiId) ?: 0))
        }
        mapOf("hasMomentUnread" to (user.id in home.momentUnread), "records" to records, "total" to all.size)
    }

    server.route("ai/plaza/popularity") {
        home.roles.sortedByDescending { role -> home.intimacy.values.sumOf { it[role.id] ?: 0 } }.take(6)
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
            else -> home.roles.filter { keyword in it.name || keyword in it.intro }
                .map { mapOf("id" to it.id, "name" to it.name, "avatar" to null, "description" to it.intro) }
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

    server.route("v5/unlock/query") { call ->
        val user = call.user
        val code = call.str("businessCode") ?: throw ApiError(400, "no businessCode")
        val resourceId = call.str("resourceId").orEmpty()
        val key = "${user.id}|$code|$resourceId"
        if (user.vip || key in home.unlocked) {
            mapOf("unlocked" to true, "operationId" to (home.operations.entries.firstOrNull { it.value == key }?.key ?: "vip"), "resourceId" to resourceId)
        } else {
            val operationId = UUID.randomUUID().toString()
            home.operations[operationId] = key
            mapOf("unlocked" to false, "operationId" to operationId, "resourceId" to resourceId)
        }
    }

    server.route("v5/unlock/complete") { call ->
        val user = call.user
        val operationId = call.str("operationId").orEmpty()
        val key = home.operations[operationId] ?: throw ApiError(404, "解锁操作不存在")
        val (userId, code, resourceId) = key.split("|")
        if (userId != user.id.toString() || code != call.str("businessCode")) throw ApiError(403, "解锁操作不属于你")
        if (call.str("methodCode") != "AD") throw ApiError(400, "不支持的解锁方式")
        home.unlocked += key
        if (code == "AI_V5_CHAT_WITH_CHARACTER") home.record(user.id, home.role(resourceId).id, "已解锁，和TA打个招呼吧")
        mapOf("unlocked" to true, "operationId" to operationId, "resourceId" to resourceId)
    }
}
