/*
 * Exposes the one-to-one chat's server calls as suspend functions that return the bare payload.
 * Every method goes through the private call helper, so requestIO, handleResult and checkResponse
 * run in the same order for all of them. Most ChatApiService endpoints take a string-keyed map
 * built inline, while the ContentApiService endpoints take typed request objects. aiId arrives as
 * a String or an Int depending on the method.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CharacterDetailRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ChatApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ChatModeUnlockRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ContentApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.DressChangeUnlockRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.HaremExpandUnlockRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.HaremJoinRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.UnlockDetailAddRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5DressChangeSaveRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import retrofit2.Response

/** The one-to-one chat: ChatApiService, and the chat's calls of ContentApiService. */
class ChatRepository : BaseRepository() {
    /**
     * Each service is created lazily on first use, so a screen that only calls chatApi methods
     * never builds contentApi. Kotlin's default lazy is synchronized, so concurrent first calls
     * still build a service only once.
     */
    private val chatApi by lazy { RetrofitConfig.createService(ChatApiService::class.java) }
    private val contentApi by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    /**
     * The block runs inside requestIO, and its Response<BaseResponse<T>> goes to handleResult.
     * checkResponse then unwraps the result to T, which is why callers receive the payload type
     * directly. What happens on failure is decided by those BaseRepository methods.
     */
    private suspend fun <T> call(block: suspend () -> Response<BaseResponse<T>>): T =
        checkResponse(handleResult(requestIO { block() }))

    suspend fun getAiAdConfig(aiId: String) = call { chatApi.getAiAdConfig(mapOf("aiId" to aiId)) }
    suspend fun getUndoneCount(aiId: String) = call { chatApi.getUndoneCount(mapOf("aiId" to aiId)) }
    suspend fun aiIntimacyAdd(aiId: String, unlockMode: String) =
        call { chatApi.aiIntimacyAdd(mapOf("aiId" to aiId, "unlockMode" to unlockMode)) }
    suspend fun customRoleList() = call { chatApi.customRoleList() }
    /**
     * All four keys are always put in the map, and page goes under the key current. openingRemarks
     * may be null there; whether a null value is sent depends on the body converter.
     */
    suspend fun singleChatHistory(page: Int, size: Int, aiId: String, openingRemarks: String?) = call {
        chatApi.singleChatHistory(mapOf("current" to page, "size" to size, "aiId" to aiId, "openingRemarks" to openingRemarks))
    }
    /**
     * Takes a prebuilt body, so the caller owns its keys.
     */
    suspend fun singleChatCompletions(body: Map<String, Any?>) = call { chatApi.singleChatCompletions(body) }
    suspend fun chatInspireReplies(aiId: String) = call { chatApi.chatInspireReplies(mapOf("aiId" to aiId)) }
    suspend fun chatTts(aiId: String, text: String, msgId: String) =
        call { chatApi.chatTts(mapOf("aiId" to aiId, "text" to text, "msgId" to msgId)) }
    /**
     * messageId is a Long and personaId an Int, both boxed into the map as Any?; resourceId may be
     * null.
     */
    suspend fun imageGenerationCreate(messageId: Long, personaId: Int, transactionId: String, resourceId: String?) = call {
        chatApi.imageGenerationCreate(
            mapOf("messageId" to messageId, "personaId" to personaId, "transactionId" to transactionId, "resourceId" to resourceId)
        )
    }
    suspend fun chatSettingsGet(aiId: String) = call { chatApi.chatSettingsGet(mapOf("aiId" to aiId)) }
    suspend fun giftConfigList() = call { chatApi.giftConfigList() }
    /**
     * Here aiId is an Int, unlike the String aiId of most methods in this class.
     */
    suspend fun loveRecordGenerate(aiId: Int, operationId: String, resourceId: String?) = call {
        chatApi.loveRecordGenerate(mapOf("aiId" to aiId, "operationId" to operationId, "resourceId" to resourceId))
    }
    suspend fun assetsGet() = call { chatApi.assetsGet() }
    suspend fun personaMaskSave(body: Map<String, Any?>) = call { chatApi.personaMaskSave(body) }
    /**
     * requestId, aiId and resourceId may be null; businessCode is required.
     */
    suspend fun unlockQuery(requestId: String?, businessCode: String, aiId: Int?, resourceId: String?) = call {
        chatApi.unlockQuery(mapOf("requestId" to requestId, "businessCode" to businessCode, "aiId" to aiId, "resourceId" to resourceId))
    }

    /**
     * Sends the same four keys as unlockQuery plus the chosen operationId, methodCode, optionCode
     * and groupId; keep the shared key names in step with unlockQuery's map.
     */
    suspend fun unlockComplete(
        requestId: String?, operationId: String, businessCode: String, aiId: Int?, resourceId: String?,
        methodCode: String, optionCode: String, groupId: String?
    ) = call {
        chatApi.unlockComplete(
            mapOf(
                "requestId" to requestId, "operationId" to operationId, "businessCode" to businessCode, "aiId" to aiId,
                "resourceId" to resourceId, "methodCode" to methodCode, "optionCode" to optionCode, "groupId" to groupId,
            )
        )
    }
    suspend fun clearMemory(aiId: String) = call { chatApi.clearMemory(mapOf("aiId" to aiId)) }
    suspend fun payOrder(priceId: String, purchaseSource: String) =
        call { chatApi.payOrder(mapOf("priceId" to priceId, "purchaseSource" to purchaseSource)) }
    suspend fun vestChatModeGet() = call { chatApi.vestChatModeGet() }
    suspend fun vestChatModeMarkGuideShown() = call { chatApi.vestChatModeMarkGuideShown() }

    suspend fun characterDetail(aiId: String) = call { contentApi.characterDetail(CharacterDetailRequest(aiId)) }
    /**
     * Converts the Int aiId to text for CharacterDetailRequest; for example, 42 becomes "42".
     */
    suspend fun chatModeGet(aiId: Int) = call { contentApi.chatModeGet(CharacterDetailRequest(aiId.toString())) }
    /**
     * Passes mode by name, so ChatModeUnlockRequest's adId and unlockType take their defaults.
     */
    suspend fun chatModeSave(aiId: Int, mode: Int) = call { contentApi.chatModeSave(ChatModeUnlockRequest(aiId, mode = mode)) }
    /**
     * The positional order must match ChatModeUnlockRequest: aiId, adId, mode, unlockType.
     */
    suspend fun chatModeUnlock(aiId: Int, adId: String, mode: Int, unlockType: Int) =
        call { contentApi.chatModeUnlock(ChatModeUnlockRequest(aiId, adId, mode, unlockType)) }
    suspend fun privateAlbumList(aiId: String) = call { contentApi.privateAlbumList(CharacterDetailRequest(aiId)) }
    suspend fun dressChangeGet(aiId: String) = call { contentApi.dressChangeGet(CharacterDetailRequest(aiId)) }
    /**
     * Goes to the v5DressChangeSave endpoint; resourceId may be null, but operationId may not.
     */
    suspend fun dressChangeSave(aiId: Int, bgUrl: String, resourceId: String?, operationId: String) =
        call { contentApi.v5DressChangeSave(V5DressChangeSaveRequest(aiId, bgUrl, resourceId, operationId)) }
    suspend fun haremCheckJoin(aiId: String) = call { contentApi.haremCheckJoin(CharacterDetailRequest(aiId)) }
    suspend fun haremJoin(aiKey: String, operationId: String, sourceEventId: String) =
        call { contentApi.haremJoin(HaremJoinRequest(aiKey, operationId, sourceEventId)) }
    suspend fun haremExpand(operationId: String, resourceId: String?) =
        call { contentApi.haremExpand(HaremExpandUnlockRequest(operationId, resourceId)) }
    /**
     * Reuses DressChangeUnlockRequest to carry aiId and adId.
     */
    suspend fun intimacyBoostByAd(aiId: String, adId: String) =
        call { contentApi.intimacyBoostByAd(DressChangeUnlockRequest(aiId, adId)) }
    suspend fun contentAiAdUnlockDetailAdd(request: UnlockDetailAddRequest) =
        call { contentApi.contentAiAdUnlockDetailAdd(request) }
}
