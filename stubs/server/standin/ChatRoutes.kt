// Stand-in of the app's backend (stubs/server): the one-to-one chat with a role, its unlocks, gifts,
// settings, coin packages and the billing stand-in. It is no AI: a reply is a plain text made from the
// user's message. It takes no payment: an order stays unpaid unless a test sets ChatState.payNext.
package standin

import java.time.LocalDate
import java.util.UUID

/** A role one can chat with; gender 0 male, otherwise female. Featured roles lead the square's banner. */
class Role(
    val id: Int, val name: String, val gender: Int, val introduction: String,
    var vipOnly: Boolean = false,
    /** 606 or 607 while the role must first be unlocked (by an ad, or VIP), 0 when open. */
    var lockCode: Int = 0,
    val featured: Boolean = false,
)

class ChatRecord(
    val id: Long, val userId: Long, val aiId: Int, val messageType: Int, val userQuestion: String, val aiAnswer: String,
    val transferAmount: Double? = null, val transferRemark: String? = null, var imageUrl: String? = null,
    val day: LocalDate = LocalDate.now(),
)

/** What the chat routes keep, per user where it says so. */
class ChatState {
    /** Every role, the home tabs' and the chat's, by id. */
    val roles = listOf(
        Role(1, "林晚晴", 1, "温柔的钢琴老师，喜欢在雨天弹琴", featured = true),
        Role(2, "苏沐", 0, "阳光篮球少年，话多又爱笑", featured = true),
        Role(3, "白若溪", 1, "古灵精怪的学妹，总有新点子"),
        Role(4, "陆景深", 0, "高冷的总裁，只对你温柔"),
        Role(5, "夏知微", 1, "元气满满的咖啡店员"),
        Role(6, "顾言", 0, "话不多的神秘侦探"),
        Role(7, "沈星", 1, "刚从太空站回来的宇航员"),
        Role(8, "江屿", 0, "住在海边的摄影师"),
        Role(9, "叶清欢", 1, "爱读诗的图书管理员"),
        Role(10, "程野", 0, "机车店的老板"),
        Role(11, "许念", 1, "会做甜点的邻家姐姐"),
        Role(12, "周予安", 0, "医学院的学长"),
        Role(101, "苏晴", 1, "温柔的邻家女孩，喜欢画画和猫。"),
        Role(102, "林墨", 0, "安静的图书管理员，说话慢条斯理。"),
        Role(103, "顾北辰", 0, "冷面的将军，只对你温柔。"),
        Role(104, "沈墨", 0, "爱下棋的书生，说话带着笑意。"),
    ).associateByTo(LinkedHashMap<Int, Role>()) { it.id }
    val records = mutableListOf<ChatRecord>()
    /** Free messages a day for each role, before 601. */
    var freeMessagesPerDay = 20
    val intimacy = mutableMapOf<Pair<Long, Int>, Int>()
    val extraMessages = mutableMapOf<Pair<Long, Int>, Int>()
    /** Per user, the locked roles (Role.lockCode) the user unlocked by an ad. */
    val unlockedRoles = mutableSetOf<Pair<Long, Int>>()
    val unlocked = mutableSetOf<Triple<Long, String, String>>()
    val chatModes = mutableMapOf<Pair<Long, Int>, Int>()
    val unlockedModes = mutableMapOf<Pair<Long, Int>, MutableSet<Int>>()
    val dressBg = mutableMapOf<Pair<Long, Int>, String>()
    val ownedBubbles = mutableSetOf<Pair<Long, String>>()
    val equippedBubble = mutableMapOf<Long, String>()
    val personas = mutableMapOf<Pair<Long, Long>, Pair<String, String>>()
    val guideShown = mutableSetOf<Long>()
    val undone = mutableMapOf<Long, Int>()
    /** Set by a test to have the next order paid; the stand-in never sets it. */
    var payNext = false
    private var nextId = 1L
    fun newId() = nextId++

    /** The refusal [role] gives [user]: its lockCode until the user unlocked it (members pass), else 0. */
    fun lockOf(user: User, role: Role): Int = if (user.vip || (user.id to role.id) in unlockedRoles) 0 else role.lockCode
}

private val SENSITIVE = listOf("违禁")
/** What a V5 unlock by coins costs, and its line in the ledger. */
private val COIN_COST = mapOf("GIFT" to (20 to "礼物"), "PUNISH_GAME" to (20 to "惩罚游戏"), "DRESS_CHANGE" to (30 to "换装"),
    "LOVE_RECORD" to (30 to "恋爱记录"), "HAREM_ENTER_PALACE" to (50 to "加入后宫"), "HAREM_EXPAND" to (50 to "扩建宫殿"),
    "DIALOGUE_TO_IMAGE" to (10 to "生成图片"), "HAREM_DUNGEON" to (50 to "限时副本"), "HAREM_BATH" to (10 to "共沐莲池"),
    "HAREM_PILLOW_TALK" to (10 to "枕边话"))
private val FREE_CODES = setOf("CHAT_WITH_CHARACTER", "TRANSFER")
private val BUBBLES = listOf(Triple("BUBBLE_PINK", "粉色泡泡", 30), Triple("BUBBLE_STAR", "星光", 0), Triple("BUBBLE_GOLD", "鎏金", -1))

fun chatRoutes(server: StandInServer) {
    val chat = server.state.chat
    fun Call.aiId(): Int = (str("aiId") ?: str("roleId"))?.toIntOrNull() ?: throw ApiError(400, "no aiId")
    fun Call.role(): Role = chat.roles[aiId()] ?: throw ApiError(404, "no such role")
    fun Call.coins(): Int = user.coins
    fun Call.intimacyOf(aiId: Int) = chat.intimacy[user.id to aiId] ?: 0
    fun Call.addIntimacy(aiId: Int, n: Int): Int = (intimacyOf(aiId) + n).also { chat.intimacy[user.id to aiId] = it }

    server.route("content/aiIntimacy/getAiIntimacy") { call ->
        mapOf(
            "undoneCount" to (chat.undone[call.user.id] ?: 1), "companionSingleDuration" to 1,
            "stages" to listOf(
                mapOf("level" to 1, "name" to "初识", "threshold" to 0), mapOf("level" to 2, "name" to "熟悉", "threshold" to 50),
                mapOf("level" to 3, "name" to "心动", "threshold" to 200),
            ),
        )
    }
    server.route("content/aiAdConfig/get") { call ->
        val role = call.role()
        mapOf(
            "id" to role.id, "aiName" to role.name, "gender" to role.gender, "introduction" to role.introduction,
            "intimacyValue" to call.intimacyOf(role.id), "openingRemarks" to "你好，我是${role.name}。",
            "joinedHarem" to (role.id in server.state.harem.palacesOf(call.user)), "avatar" to null, "bgImg" to null,
        )
    }
    server.route("content/character/detail") { call ->
        val role = call.role()
        mapOf("height" to "165", "age" to "22", "bust" to "", "waist" to "", "hip" to "", "introduction" to role.introduction,
            "personaTags" to role.introduction.split('，', '。').filter { it.isNotBlank() },
            "birthday" to "${role.id % 12 + 1}月${role.id % 28 + 1}日", "mbti" to listOf("INFJ", "ENFP", "ISTJ", "ESTP")[role.id % 4])
    }
    server.route("content/customRole/list") { emptyList<Any>() }
    server.route("content/aiIntimacy/undoneCount") { call -> mapOf("undoneCount" to (chat.undone[call.user.id] ?: 1)) }
    server.route("content/aiIntimacy/add") { call ->
        val aiId = call.aiId()
        val online = call.str("unlockMode") == "online_duration"
        val add = if (online) 10 else 5
        if (online) chat.undone[call.user.id] = ((chat.undone[call.user.id] ?: 1) - 1).coerceAtLeast(0)
        mapOf("undoneCount" to (chat.undone[call.user.id] ?: 1), "intimacyAfter" to call.addIntimacy(aiId, add), "intimacyAdd" to add)
    }
    server.route("content/intimacy/boostByAd") { call ->
        if (call.str("adId").isNullOrBlank()) throw ApiError(400, "no adId")
        mapOf("currentIntimacy" to call.addIntimacy(call.aiId(), 5))
    }
    server.route("content/singleChat/history") { call ->
        val aiId = call.aiId()
        val size = call.int("size") ?: 20
        val page = call.int("current") ?: 1
        val mine = chat.records.filter { it.userId == call.user.id && it.aiId == aiId }.reversed()
        mapOf("records" to mine.drop((page - 1) * size).take(size).map {
            mapOf(
                "id" to it.id.toString(), "messageType" to it.messageType, "userQuestion" to it.userQuestion,
                "aiAnswer" to it.aiAnswer, "imageUrl" to it.imageUrl, "transferAmount" to it.transferAmount,
                "transferRemark" to it.transferRemark,
            )
        })
    }
    server.route("content/singleChat/completions") { call ->
        val user = call.user
        val role = call.role()
        val content = call.str("content").orEmpty().trim()
        val transfer = call.int("messageType") == 2
        val record = if (transfer) {
            val amount = (call.str("tipAmount")?.toDoubleOrNull() ?: 0.0)
            if (amount <= 0) throw ApiError(400, "转账金额有误")
            call.spend(kotlin.math.ceil(amount).toInt(), "转账")
            val remark = call.str("remark").orEmpty()
            ChatRecord(chat.newId(), user.id, role.id, 2, "", "收到你的转账${amount}，谢谢你～", amount, remark)
        } else {
            if (content.isEmpty()) throw ApiError(400, "消息不能为空")
            if (SENSITIVE.any { it in content }) throw ApiError(602, "消息包含敏感词，请修改后再发送")
            if (role.vipOnly && !user.vip) throw ApiError(603, "该角色为会员专享")
            val lock = chat.lockOf(user, role)
            if (lock != 0) throw ApiError(lock, "该角色需要解锁")
            if ((chat.chatModes[user.id to role.id] ?: 1) == 3) call.spend(10, "付费消息")
            val today = chat.records.count { it.userId == user.id && it.aiId == role.id && it.day == LocalDate.now() && it.messageType == 1 }
            if (!user.vip && today >= chat.freeMessagesPerDay + (chat.extraMessages[user.id to role.id] ?: 0)) {
                throw ApiError(601, "今日免费对话次数已用完")
            }
            ChatRecord(chat.newId(), user.id, role.id, 1, content, "${role.name}：你说「$content」，我记下了。")
        }
        chat.records += record
        call.addIntimacy(role.id, 1)
        mapOf("messageType" to record.messageType, "content" to record.aiAnswer, "recordId" to record.id)
    }
    server.route("content/singleChat/inspireReplies") { call ->
        val name = call.role().name
        listOf("$name，今天过得怎么样？", "想听你讲讲你的爱好", "晚安，$name")
    }
    server.route("content/singleChat/tts") { call -> mapOf("fileUrl" to "${server.url}static/tts/${call.str("msgId")}.mp3") }
    server.route("content/imageGeneration/create") { call ->
        val id = call.long("messageId") ?: 0L
        val record = chat.records.firstOrNull { it.id == id && it.userId == call.user.id } ?: throw ApiError(404, "no such message")
        record.imageUrl = "${server.url}static/pic/$id.png"
        mapOf("imageUrl" to record.imageUrl, "recordId" to id)
    }
    server.route("content/chatSettings/get") { call ->
        val code = chat.equippedBubble[call.user.id]
        mapOf("backgroundMusicUrl" to null, "backgroundMusicEnabled" to false, "aiBubbleCode" to code, "userBubbleCode" to code)
    }
    server.route("content/chatMemory/clear") { call ->
        val aiId = call.aiId()
        chat.records.removeAll { it.userId == call.user.id && it.aiId == aiId }
        true
    }
    server.route("content/gift/configList") {
        fun item(id: String, name: String, lock: Boolean) = mapOf("id" to id, "giftName" to name, "lock" to lock, "effectUrl" to null, "soundUrl" to null)
        mapOf(
            "gift" to listOf(item("g1", "玫瑰", false), item("g2", "钻戒", true)),
            "punishM" to listOf(item("pm1", "做俯卧撑", false), item("pm2", "唱情歌", true)),
            "punishF" to listOf(item("pf1", "讲笑话", false), item("pf2", "跳支舞", true)),
        )
    }
    server.route("content/loveRecord/generate") { call ->
        if (call.str("operationId").isNullOrBlank()) throw ApiError(400, "not unlocked")
        val days = chat.records.filter { it.userId == call.user.id && it.aiId == call.aiId() }.map { it.day }.distinct().size.coerceAtLeast(1)
        mapOf(
            "acquaintanceDays" to days, "startDate" to LocalDate.now().minusDays(days - 1L).toString(), "compatibilityPercentage" to 80,
            "emotionalResonancePercentage" to 75, "communicationCompatibilityPercentage" to 82,
            "valueAlignmentPercentage" to 70, "futureExpectationPercentage" to 88,
        )
    }
    server.route("user/assets/get") { call -> mapOf("coins" to call.coins()) }
    server.route("content/personaMask/save") { call ->
        val roleId = call.long("roleId") ?: throw ApiError(400, "no roleId")
        chat.personas[call.user.id to roleId] = call.str("description").orEmpty() to call.str("preference").orEmpty()
        true
    }
    server.route("content/aiAdUnlockDetail/add") { call ->
        // One role, or a scene's roles as "a,b" (SceneChatRoutes.kt): each is unlocked for this user.
        val ids = call.str("aiId").orEmpty().split(",").map { it.trim().toIntOrNull() ?: throw ApiError(400, "no aiId") }
        for (role in ids.map { chat.roles[it] ?: throw ApiError(404, "no such role") }) when (call.str("adType")) {
            "continue" -> {
                chat.extraMessages[call.user.id to role.id] = (chat.extraMessages[call.user.id to role.id] ?: 0) + 5
                if (role.lockCode == 606) chat.unlockedRoles += call.user.id to role.id
            }
            "free" -> chat.unlockedRoles += call.user.id to role.id
            else -> throw ApiError(400, "unknown adType")
        }
        true
    }

    // The V5 unlock: open for VIPs, for free actions and for what was unlocked before; else by ad or coins.
    server.route("v5/unlock/query") { call ->
        val code = call.str("businessCode") ?: throw ApiError(400, "no businessCode")
        val key = Triple(call.user.id, code, call.str("resourceId").orEmpty())
        val granted = call.user.vip || code in FREE_CODES || key in chat.unlocked
        mapOf(
            "requestId" to call.str("requestId"), "granted" to granted, "operationId" to if (granted) UUID.randomUUID().toString() else null,
            "resourceId" to call.str("resourceId"), "adCount" to 1, "coinCost" to (COIN_COST[code]?.first ?: 10), "businessCode" to code,
        )
    }
    server.route("v5/unlock/complete") { call ->
        val code = call.str("businessCode") ?: throw ApiError(400, "no businessCode")
        when (call.str("methodCode")) {
            "AD" -> if (call.str("groupId").isNullOrBlank()) throw ApiError(400, "ad not watched")
            "COIN" -> call.spend(COIN_COST[code]?.first ?: 10, COIN_COST[code]?.second ?: "解锁")
            else -> throw ApiError(400, "unknown method")
        }
        chat.unlocked += Triple(call.user.id, code, call.str("resourceId").orEmpty())
        mapOf("requestId" to call.str("requestId"), "success" to true, "operationId" to UUID.randomUUID().toString(), "resourceId" to call.str("resourceId"))
    }
    fun Call.vestMode() = mapOf(
        "currentMode" to 1, "vipFreeCount" to 0, "chatCoinCost" to 0, "chatCountThreshold" to 10,
        "todayChatCount" to chat.records.count { it.userId == user.id && it.day == LocalDate.now() },
        "guideShownToday" to (user.id in chat.guideShown),
    )
    server.route("v5/vest/chatMode/get") { call -> call.vestMode() }
    server.route("v5/vest/chatMode/markGuideShown") { call -> chat.guideShown += call.user.id; call.vestMode() }

    fun Call.modes(aiId: Int) = chat.unlockedModes.getOrPut(user.id to aiId) { mutableSetOf(1) }
    fun Call.modeData(aiId: Int) = mapOf("currentMode" to (chat.chatModes[user.id to aiId] ?: 1), "unlockedModes" to modes(aiId).sorted())
    server.route("content/chatMode/get") { call -> call.modeData(call.aiId()) }
    server.route("content/chatMode/unlock") { call ->
        val mode = call.int("mode") ?: throw ApiError(400, "no mode")
        if (mode == 3 && !call.user.vip) throw ApiError(603, "该模式为会员专享")
        call.modes(call.aiId()) += mode
        call.modeData(call.aiId())
    }
    server.route("content/chatMode/save") { call ->
        val mode = call.int("mode") ?: throw ApiError(400, "no mode")
        if (mode !in call.modes(call.aiId())) throw ApiError(400, "该模式未解锁")
        chat.chatModes[call.user.id to call.aiId()] = mode
        call.modeData(call.aiId())
    }
    server.route("v5/privateAlbum/list") { call ->
        // The first picture is open; the others once unlocked (RoleCentreRoutes.kt).
        val open = server.state.roleCentre.albumUnlocked
        listOf(1, 2, 3).map { mapOf("id" to "a$it", "imageUrl" to "${server.url}static/dress/${call.aiId()}_$it.png",
            "unlocked" to (it == 1 || Triple(call.user.id, call.aiId(), "a$it") in open)) }
    }
    server.route("content/dressChange/get") { call -> mapOf("dressBgUrl" to chat.dressBg[call.user.id to call.aiId()]) }
    server.route("v5/dressChange/save") { call ->
        if (call.str("operationId").isNullOrBlank()) throw ApiError(400, "not unlocked")
        chat.dressBg[call.user.id to call.aiId()] = call.str("bgUrl") ?: throw ApiError(400, "no bgUrl")
        true
    }
    // The harem's palaces are HaremState's (HaremRoutes.kt serves joining and expanding).
    server.route("content/harem/checkJoin") { call ->
        val palaces = server.state.harem.palacesOf(call.user)
        val joined = call.aiId() in palaces
        mapOf("alreadyJoined" to joined, "needExpand" to (!joined && 0 !in palaces))
    }

    // Coins: packages, and the billing stand-in, which leaves an order unpaid unless a test set payNext;
    // coins bought are a line in the ledger.
    server.route("v5/coin/packages") {
        listOf(mapOf("id" to 1, "price" to "6", "coin" to 60), mapOf("id" to 2, "price" to "30", "coin" to 330))
    }
    server.route("v5/coin/buyGiftQualification") { mapOf("purchasable" to false) }
    server.route("v5/pay/order") { call ->
        if (!chat.payNext) return@route "UNPAID"
        chat.payNext = false
        if (call.str("purchaseSource") == "V5_COIN") {
            val coin = mapOf("1" to 60, "2" to 330)[call.str("priceId")] ?: 0
            call.addCoins(coin, "购买心动币")
        }
        "PAID"
    }

    // Chat bubbles (the cosmetic catalog): one bought with coins, one free, one for members.
    server.route("v5/cosmetic/catalog") { call ->
        val uid = call.user.id
        if (call.str("categoryCode") == "AVATAR_FRAME") return@route mapOf("items" to FRAMES.map { (code, name, tp) ->
            mapOf("cosmeticCode" to code, "name" to name, "equipped" to (server.state.mine.equippedFrame[uid] == code),
                "usable" to call.ownsFrame(Triple(code, name, tp)), "memberAccessible" to (tp.first == 1), "priceCoin" to tp.second)
        })
        mapOf("items" to BUBBLES.map { (code, name, price) ->
            mapOf(
                "cosmeticCode" to code, "name" to name, "equipped" to (chat.equippedBubble[uid] == code),
                "owned" to ((uid to code) in chat.ownedBubbles), "usable" to (price == 0 || (price < 0 && call.user.vip)),
                "memberAccessible" to (price < 0), "priceType" to if (price > 0) "COIN" else null, "priceCoin" to price.coerceAtLeast(0),
            )
        })
    }
    server.route("v5/cosmetic/purchase") { call ->
        val code = call.str("cosmeticCode")
        val bubble = BUBBLES.firstOrNull { it.first == code } ?: FRAMES.firstOrNull { it.first == code && it.third.first == 0 }
            ?.let { Triple(it.first, it.second, it.third.second) } ?: throw ApiError(404, "no such bubble")
        if (bubble.third <= 0) throw ApiError(400, "not for sale")
        if ((call.user.id to bubble.first) in chat.ownedBubbles) return@route mapOf("cosmeticCode" to code, "replayed" to true)
        call.spend(bubble.third, "购买装扮：${bubble.second}")
        chat.ownedBubbles += call.user.id to bubble.first
        mapOf("cosmeticCode" to code)
    }
    server.route("v5/cosmetic/equip") { call ->
        val code = call.str("cosmeticCode") ?: throw ApiError(400, "no code")
        FRAMES.firstOrNull { it.first == code }?.let { frame ->
            if (!call.ownsFrame(frame)) throw ApiError(400, "未拥有该头像框")
            server.state.mine.equippedFrame[call.user.id] = code
            return@route mapOf("cosmeticCode" to code, "equipped" to true)
        }
        val bubble = BUBBLES.firstOrNull { it.first == code } ?: throw ApiError(404, "no such bubble")
        val usable = (call.user.id to code) in chat.ownedBubbles || bubble.third == 0 || (bubble.third < 0 && call.user.vip)
        if (!usable) throw ApiError(400, "未拥有该气泡")
        chat.equippedBubble[call.user.id] = code
        mapOf("cosmeticCode" to code)
    }
}
