// Stand-in of the app's backend (stubs/server): the V5 unlocks (what a thing costs a user, paid by a
// reward ad or by coins; members pay nothing) and the coin shop's packages. It takes no payment:
// coins only come from a test's own call, never from buying a package.
package standin

import java.util.UUID

/** What each business code costs: reward ads, or coins. */
val UNLOCK_PRICES = mapOf(
    "AI_V5_HAREM_EXPAND_UNLOCK" to 30, "AI_V5_HAREM_ENTER_PALACE_UNLOCK" to 20, "HAREM_DUNGEON_UNLOCK" to 50,
    "HAREM_BATH_UNLOCK" to 10, "HAREM_PILLOW_TALK_UNLOCK" to 10,
)
const val COIN_SHORT_CODE = 609
const val UNLOCK_AD_COUNT = 1

/** One unlock of a business code's resource for a user; granted once paid, consumed when used up. */
class UnlockOp(val id: String, val userId: Long, val businessCode: String, val resourceId: String) {
    var granted = false
    var method: String? = null
    var consumed = false
}

class UnlockState {
    val ops = mutableMapOf<String, UnlockOp>()

    /** The granted, unconsumed unlock of the code's resource for the user, or null. */
    fun granted(user: User, code: String, resourceId: String): UnlockOp? =
        ops.values.firstOrNull { it.userId == user.id && it.businessCode == code && it.resourceId == resourceId && it.granted && !it.consumed }

    /** The granted operation [operationId] of the code for the user; 403 when it is not. */
    fun require(user: User, operationId: String?, code: String): UnlockOp =
        ops[operationId.orEmpty()]?.takeIf { it.userId == user.id && it.businessCode == code && it.granted && !it.consumed }
            ?: throw ApiError(403, "未解锁")
}

fun unlockRoutes(server: StandInServer) {
    val state = server.state

    fun answer(op: UnlockOp, user: User): Map<String, Any?> {
        val cost = UNLOCK_PRICES[op.businessCode] ?: throw ApiError(400, "unknown businessCode ${op.businessCode}")
        if (op.granted) return mapOf("unlocked" to true, "operationId" to op.id, "resourceId" to op.resourceId)
        val coinShort = user.coins < cost
        return mapOf(
            "unlocked" to false, "operationId" to op.id, "resourceId" to op.resourceId,
            "options" to listOf(
                mapOf("methodCode" to "AD", "optionCode" to "AD_$UNLOCK_AD_COUNT", "enabled" to true, "adCount" to UNLOCK_AD_COUNT),
                mapOf(
                    "methodCode" to "COIN", "optionCode" to "COIN_$cost", "enabled" to !coinShort, "coinCost" to cost,
                    "disabledReasonCode" to if (coinShort) "COIN_NOT_ENOUGH" else null,
                ),
            ),
        )
    }

    server.route("v5/unlock/query") { call ->
        val user = call.user
        val code = call.str("businessCode") ?: throw ApiError(400, "no businessCode")
        if (code !in UNLOCK_PRICES) throw ApiError(400, "unknown businessCode $code")
        val resourceId = call.str("resourceId") ?: call.int("aiId")?.toString() ?: code
        val op = state.unlocks.granted(user, code, resourceId)
            ?: UnlockOp(UUID.randomUUID().toString(), user.id, code, resourceId).also {
                // Members unlock without ads or coins.
                if (user.vip) { it.granted = true; it.method = "VIP" }
                state.unlocks.ops[it.id] = it
            }
        answer(op, user)
    }

    server.route("v5/unlock/complete") { call ->
        val user = call.user
        val op = state.unlocks.ops[call.str("operationId").orEmpty()]?.takeIf { it.userId == user.id }
            ?: throw ApiError(400, "unknown operationId")
        if (!op.granted) {
            val cost = UNLOCK_PRICES.getValue(op.businessCode)
            when (call.str("methodCode")) {
                "AD" -> if (call.str("groupId").isNullOrBlank()) throw ApiError(400, "no ad watched")
                "COIN" -> {
                    if (user.coins < cost) throw ApiError(COIN_SHORT_CODE, "心动币不足")
                    user.coins -= cost
                }
                else -> throw ApiError(400, "unknown methodCode")
            }
            op.granted = true
            op.method = call.str("methodCode")
        }
        answer(op, user)
    }

    server.route("v5/coin/packages") {
        listOf(
            mapOf("id" to 1, "price" to "6", "coin" to 60),
            mapOf("id" to 2, "price" to "30", "coin" to 320),
            mapOf("id" to 3, "price" to "98", "coin" to 1100),
        )
    }

    server.route("v5/coin/buyGiftQualification") { emptyMap<String, Any>() }
}
