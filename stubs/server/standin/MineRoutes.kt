// Stand-in of the app's backend (stubs/server): the mine tab's routes (profile edit, coins and their
// flow, member packages and orders, payment methods, tasks, invites, the seed plan, moments, avatar
// frames, the Qiniu upload and the picture upload). It is no AI and takes no payment: an order stays
// unpaid unless a test sets ChatState.payNext; VIP and bought coins come only then. Coins added or
// spent on any route are a line of the ledger (addCoins, spend).
package standin

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun now(): String = LocalDateTime.now().format(TIME)

/** Avatar frames of the backpack: code, name, type (0 coins, 1 VIP free, 2 free), price in coins. */
val FRAMES = listOf(Triple("FRAME_ROSE", "玫瑰", 0 to 30), Triple("FRAME_STAR", "星光", 2 to 0), Triple("FRAME_GOLD", "鎏金", 1 to 0))

class CoinFlow(val id: Long, val userId: Long, val amount: Int, val desc: String, val time: String = now())
class Order(val orderNo: String, val userId: Long, val packageId: Long, val name: String, val amount: Double, var paid: Boolean, val time: String = now())

/** What the mine routes keep, per user. */
class MineState {
    val flows = mutableListOf<CoinFlow>()
    val orders = mutableListOf<Order>()
    val signDays = mutableMapOf<Long, MutableSet<LocalDate>>()
    val referralAds = mutableMapOf<Long, MutableSet<String>>()
    val profileEdits = mutableMapOf<Long, Int>()
    val moments = mutableListOf<Pair<Long, String>>()
    /** Uploaded files by key, served at static/KEY (StandInServer). */
    val uploads = mutableMapOf<String, ByteArray>()
    val claimed = mutableSetOf<Long>()
    val equippedFrame = mutableMapOf<Long, String>()
    private var next = 1L
    fun newId() = next++
}

val MEMBER_PACKAGES = listOf(mapOf("id" to 11L, "packageName" to "月卡会员", "price" to 30.0, "days" to 30), mapOf("id" to 12L, "packageName" to "年卡会员", "price" to 198.0, "days" to 365))

fun mineRoutes(server: StandInServer) {
    val state = server.state
    val mine = state.mine
    val chat = state.chat
    fun Call.coins() = user.coins
    fun <T> Call.page(all: List<T>): Pair<List<T>, Int> {
        val size = int("size") ?: 20
        val current = int("current") ?: 1
        return all.drop((current - 1) * size).take(size) to current
    }

    server.route("content/banner/list") { call ->
        // The classroom's banner is an in-app one: its jumpUrl holds the jump type.
        if (call.query["bannerPosition"] == "classroom") listOf(mapOf("imageUrl" to null, "jumpType" to "internal", "jumpUrl" to "SEARCH"))
        else listOf(mapOf("imageUrl" to "${server.url}static/banner/mine.png", "jumpType" to "external", "jumpUrl" to "https://example.com/activity"))
    }
    server.route("user/coin/balance") { call -> mapOf("totalCoin" to call.coins()) }
    server.route("user/coin/flowPage") { call ->
        val (records, current) = call.page(mine.flows.filter { it.userId == call.user.id }.reversed())
        mapOf("current" to current, "records" to records.map {
            mapOf("flowId" to it.id, "sceneDesc" to it.desc, "createTime" to it.time, "changeAmount" to it.amount, "coinType" to 1)
        })
    }
    server.route("content/member/orderPage") { call ->
        val all = mine.orders.filter { it.userId == call.user.id }.reversed()
        val (records, current) = call.page(all)
        val size = call.int("size") ?: 20
        mapOf(
            "records" to records.map {
                mapOf("orderNo" to it.orderNo, "packageName" to it.name, "orderTime" to it.time, "payTime" to null,
                    "amount" to it.amount, "statusName" to if (it.paid) "已支付" else "未支付")
            },
            "current" to current, "total" to all.size, "pages" to (all.size + size - 1) / size,
        )
    }
    server.route("content/member/member-package/list") { MEMBER_PACKAGES }
    server.route("content/member/getPaymentMethodV3") {
        listOf(mapOf("payPlatform" to "wechat", "entranceName" to "微信支付", "selected" to true),
            mapOf("payPlatform" to "alipay", "entranceName" to "支付宝", "selected" to false))
    }
    // The billing stand-in: an order is made unpaid; only ChatState.payNext, set by a test, pays it
    // when its state is next asked for.
    server.route("content/member/initiationOfPaymentsV3") { call ->
        val pkg = MEMBER_PACKAGES.firstOrNull { it["id"] == call.long("memberPackageId") } ?: throw ApiError(404, "no such package")
        if (call.str("payChannel").isNullOrBlank()) throw ApiError(400, "no payChannel")
        val order = Order("M${mine.newId()}", call.user.id, pkg["id"] as Long, pkg["packageName"] as String, pkg["price"] as Double, false)
        mine.orders += order
        mapOf("orderNo" to order.orderNo, "payUrl" to "${server.url}pay/${order.orderNo}")
    }
    server.route("content/member/queryPaymentResult") { call ->
        val order = mine.orders.firstOrNull { it.orderNo == call.str("orderNo") && it.userId == call.user.id } ?: throw ApiError(404, "no such order")
        if (!order.paid && chat.payNext) {
            chat.payNext = false
            order.paid = true
            call.user.vip = true
        }
        if (order.paid) "PAID" else "UNPAID"
    }
    server.route("v5/vest/firstCharge/display") { call ->
        val purchased = mine.orders.any { it.userId == call.user.id && it.packageId == 11L && it.paid }
        mapOf("showEntry" to !call.user.vip, "purchased" to purchased, "giftPackage" to mapOf("memberPackageId" to 11L, "title" to "首充礼包：月卡会员"))
    }

    // Profile edit: the first edit of a field is free, later ones pass the V5 unlock (PROFILE_EDIT).
    server.route("user/profile/editOptions") { call ->
        val field = call.str("fieldCode") ?: throw ApiError(400, "no fieldCode")
        val free = (mine.profileEdits[call.user.id] ?: 0) == 0
        mapOf("firstEditFree" to free, "retryRequired" to false, "businessCode" to "PROFILE_EDIT", "resourceId" to field, "unlock" to null)
    }
    server.route("user/profile/editSubmit") { call ->
        val user = call.user
        val value = call.str("value")?.trim().orEmpty()
        if (value.isEmpty()) throw ApiError(400, "内容不能为空")
        val free = (mine.profileEdits[user.id] ?: 0) == 0
        if (!free && call.str("operationId").isNullOrBlank()) throw ApiError(400, "not unlocked")
        when (call.str("fieldCode")) {
            "NICKNAME" -> user.nickname = value
            "AVATAR" -> user.avatarUrl = value
            else -> throw ApiError(400, "unknown field")
        }
        mine.profileEdits[user.id] = (mine.profileEdits[user.id] ?: 0) + 1
        mapOf("status" to "SUCCEEDED", "firstFree" to free, "isSucceeded" to true)
    }

    server.route("user/invite/relation") { call -> mapOf("bound" to (call.user.invitedBy != null)) }
    server.route("user/invite/info") { call ->
        val user = call.user
        mapOf("inviteCode" to user.inviteCode, "shareUrl" to "${server.url}invite/${user.inviteCode}",
            "invitedCount" to state.users.count { it.invitedBy == user.id })
    }

    server.route("task/home") { call ->
        val days = mine.signDays[call.user.id].orEmpty()
        mapOf("signDays" to days.size, "signedToday" to (LocalDate.now() in days),
            "referralRewarded" to (mine.referralAds[call.user.id]?.isNotEmpty() == true))
    }
    server.route("task/signIn") { call ->
        val days = mine.signDays.getOrPut(call.user.id) { mutableSetOf() }
        if (!days.add(LocalDate.now())) throw ApiError(400, "今天已签到")
        call.addCoins(10, "每日签到")
        true
    }
    server.route("task/referralAdCompletion") { call ->
        val eventId = call.str("eventId") ?: throw ApiError(400, "no eventId")
        if (mine.referralAds.getOrPut(call.user.id) { mutableSetOf() }.add(eventId)) call.addCoins(5, "邀请奖励")
        true
    }

    server.route("v5/seed/home") { mapOf("title" to "种草官计划", "rule" to "发布种草内容并上传截图，审核通过可领取心动币", "rewardCoin" to 50) }
    // The user's posts (moments) are the seed plan's submissions, by id.
    fun Call.submissions() = mine.moments.filter { it.first == user.id }.mapIndexed { i, m -> user.id * 100 + i to m.second }
    server.route("v5/seed/mine") { call ->
        mapOf("records" to call.submissions().map { (id, imageUrl) ->
            mapOf("id" to id, "imageUrl" to imageUrl, "status" to if (id in mine.claimed) "CLAIMED" else "APPROVED")
        })
    }
    server.route("v5/seed/claim") { call ->
        val id = call.long("submissionId") ?: throw ApiError(400, "no submissionId")
        if (call.submissions().none { it.first == id }) throw ApiError(404, "没有这条投稿")
        if (!mine.claimed.add(id)) throw ApiError(400, "已领取")
        call.addCoins(50, "种草奖励")
        mapOf("rewardCoin" to 50)
    }
    server.route("cpa/credential/issue") { call ->
        val size = call.long("size") ?: 0
        if (size <= 0 || size > 5 * 1024 * 1024) throw ApiError(400, "文件大小不符合要求")
        val key = "${call.str("taskCode")}/${call.user.id}/${mine.newId()}"
        mapOf("token" to "qiniu-${call.user.token}", "key" to key, "uploadUrl" to "${server.url}qiniu/upload")
    }
    // The Qiniu stand-in: keeps the bytes under the key and answers the file's address.
    server.route("qiniu/upload") { call ->
        val key = call.query["key"] ?: throw ApiError(400, "no key")
        // Only the token's "qiniu-" prefix is checked here, so any token that starts with it
        // passes, even one that cred/issue never gave out. Qiniu itself checks an upload token's
        // signature against the account's key and its put policy, such as scope and deadline, and
        // refuses the upload when they don't match.
        if (call.query["token"]?.startsWith("qiniu-") != true) throw ApiError(401, "bad upload token")
        mine.uploads[key] = call.rawBody
        mapOf("key" to key, "url" to "${server.url}static/$key")
    }
    // A picture of the app's own upload (SystemRepository.uploadImage): keeps the multipart file, answers its address.
    server.route("content/upload/image") { call ->
        val key = "upload/${call.user.id}/${mine.newId()}"
        mine.uploads[key] = multipartFile(call.rawBody) ?: throw ApiError(400, "no file")
        "${server.url}static/$key"
    }
    server.route("content/moment/create") { call ->
        if (call.str("operationId").isNullOrBlank()) throw ApiError(400, "not unlocked")
        val content = call.str("content")?.trim().orEmpty()
        if (content.isEmpty()) throw ApiError(400, "内容不能为空")
        mine.moments += call.user.id to (call.str("imageUrl") ?: "")
        true
    }

    server.route("v5/cosmetic/unequip") { call ->
        mine.equippedFrame.remove(call.user.id)
        mapOf("equipped" to false)
    }
}

/** Adds [n] coins (takes them when negative) and a line to the ledger (user/coin/flowPage). */
fun Call.addCoins(n: Int, desc: String) {
    user.coins += n
    state.mine.flows += CoinFlow(state.mine.newId(), user.id, n, desc)
}

/** Spends [cost] coins as a ledger line; 609 when the user has fewer. */
fun Call.spend(cost: Int, desc: String) {
    if (user.coins < cost) throw ApiError(609, "心动币不足")
    addCoins(-cost, desc)
}

/** The first part's content of a multipart body: from its blank line to the next boundary. */
private fun multipartFile(body: ByteArray): ByteArray? {
    val text = String(body, Charsets.ISO_8859_1)
    val boundary = text.substringBefore("\r\n").takeIf { it.startsWith("--") } ?: return null
    val start = text.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return null
    val end = text.indexOf("\r\n$boundary", start + 4).takeIf { it >= 0 } ?: return null
    return body.copyOfRange(start + 4, end)
}

/** Whether the user may wear the frame: free, for members, or bought. */
fun Call.ownsFrame(frame: Triple<String, String, Pair<Int, Int>>): Boolean = when (frame.third.first) {
    2 -> true
    1 -> user.vip
    else -> (user.id to frame.first) in state.chat.ownedBubbles
}
