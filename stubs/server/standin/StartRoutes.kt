// Stand-in of the app's backend (stubs/server): the routes the app calls at its start (config,
// login, profile, invites, the guide, ad records; behaviour reports are answered, not kept). It is no AI and no payment
// processor: nothing here takes a payment or sets VIP.
package standin

import com.google.gson.JsonObject

/** Interest tags of the guide, per gender (1 male, 2 female): id to tag name. */
val HOBBY_TAGS: Map<Int, List<Pair<Long, String>>> = mapOf(
    1 to listOf(101L to "游戏", 102L to "篮球", 103L to "健身", 104L to "摄影", 105L to "旅行", 106L to "电影"),
    2 to listOf(201L to "美食", 202L to "追剧", 203L to "瑜伽", 204L to "绘画", 205L to "音乐", 206L to "宠物"),
)

fun startRoutes(server: StandInServer) {
    val state = server.state

    server.route("system/getAllConfiguration") {
        mapOf(
            "sys" to mapOf(
                "ad" to mapOf(
                    "id" to "1", "appId" to "stand-in-app", "splashAdId" to "splash-1", "bannerAdId" to "banner-1",
                    "insertAdId" to "inters-1", "rewardAdId" to "reward-1", "nativeAdId" to "native-1",
                ),
                "isShowFrontAd" to state.showFrontAd,
            ),
            "advertisement" to mapOf(
                "numberOfAds" to state.frontAdCount,
                "statusType" to state.frontAdStatusType,
                "openScreenImage" to null,
                "imageJson" to null,
                "progressImageJson" to null,
                "imageAdCountJson" to null,
                "titleOfAds" to "观看广告后进入",
                "isMinor" to "1",
                "buttonCooldown" to 500,
                "floatingTrafficDownloadUrl" to null,
                "floatingTrafficIcon" to null,
                "adultPromptText" to null,
            ),
        )
    }

    server.route("user/loginByIdentity") { call ->
        val identity = listOf("oaid", "umid", "boxId").map { call.str(it) }.firstOrNull { !it.isNullOrBlank() }
            ?: throw ApiError(400, "no identity")
        val user = state.userByIdentity(identity) ?: state.createUser(identity)
        user.token = state.newToken()
        mapOf("token" to user.token, "umInit" to false, "channelId" to (call.str("channel") ?: ""), "subChannelId" to "")
    }

    server.route("user/loginValid") { call -> mapOf("valid" to (call.userOrNull != null), "isInitUmid" to false) }

    server.route("user/findUserInfo") { call ->
        val user = call.user
        mapOf("id" to user.id, "nickname" to user.nickname, "isVip" to user.vip, "isNoRisk" to user.noRisk,
            "avatarUrl" to user.avatarUrl, "uid" to user.id.toString(), "createTime" to user.createTime, "expireTime" to user.vipExpire,
            "avatarFrameUrl" to state.mine.equippedFrame[user.id]?.let { "${server.url}static/frame/$it.png" })
    }

    server.route("user/inviteBind") { call ->
        val user = call.user
        val inviter = state.userByInviteCode(call.str("inviteCode"))
        val success = inviter != null && inviter.id != user.id && user.invitedBy == null
        if (success) user.invitedBy = inviter!!.id
        mapOf("success" to success)
    }

    server.route("user/greetingTrigger") { call ->
        call.user
        true
    }

    server.route("user/vestGate") { call -> mapOf("needForceGuide" to call.user.forceGuide) }

    server.route("content/customRole/createPermission") { call -> mapOf("needUnlock" to !call.user.customRoleUnlocked) }

    server.route("content/customRole/unlock") { call ->
        val user = call.user
        val groupId = call.str("groupId") ?: throw ApiError(400, "no groupId")
        val watched = state.adRecords.any {
            it.text("userId") == user.id.toString() && it.text("groupId") == groupId && it.text("adBehavior") == "show"
        }
        if (!watched) throw ApiError(400, "ad not watched")
        user.customRoleUnlocked = true
        true
    }

    server.route("behavior/add") { call ->
        state.behaviors += call.body.deepCopy()
        true
    }

    server.route("ad/syncAdRecord") { call ->
        state.adRecords += call.body.deepCopy().withUser(call.userOrNull)
        true
    }

    server.route("system/openApp") { "ok" }

    server.route("content/unlock/config/getAll") {
        listOf(mapOf("code" to "CUSTOM_ROLE_CREATE", "adCount" to 1), mapOf("code" to "ROLE_RELATION", "adCount" to 2))
    }

    server.route("content/guide/hobbyTagsByGender") { call ->
        val tags = HOBBY_TAGS[call.int("gender")] ?: throw ApiError(400, "gender must be 1 or 2")
        tags.map { (id, name) -> mapOf("id" to id, "tagName" to name) }
    }

    server.route("content/guide/submitV5") { call ->
        val user = call.user
        user.gender = call.int("gender") ?: 0
        user.tagIds = call.longList("tagIds")
        user.character = call.str("character") ?: ""
        user.hobby = call.str("hobby") ?: ""
        mapOf("gender" to user.gender, "tagIds" to user.tagIds, "character" to user.character, "hobby" to user.hobby)
    }
}

/** The record with the id of the user who sent it, when the token named one. */
private fun JsonObject.withUser(user: User?): JsonObject = apply {
    remove("userId")
    if (user != null) addProperty("userId", user.id)
}

/** A field of a stored record as text, or null when absent or not a plain value. */
private fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
