/*
 * Declares the Retrofit endpoints for chat with a role, its settings, gifts, memory, payment and
 * the V5 unlock. Every call is a suspending POST, relative to the base URL, that answers
 * Response<BaseResponse<T>>. BaseRepository.checkResponse unwraps that shape into T or an
 * ApiException. Bodies are maps serialised as JSON. @JvmSuppressWildcards keeps the Java signature
 * as Map<String, Object> without a wildcard.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.chat.ChatSettingsData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AiIntimacyAddData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatHistoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatTtsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.CustomRoleData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ImageGenerationData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SingleChatData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.UndoneCountData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestChatModeData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The one-to-one chat with a role, its settings and the V5 unlock. Bodies are plain JSON objects. */
interface ChatApiService {
    /**
     * Answers AIDetailsData for whatever the body map names; the map's keys are not checked at
     * compile time.
     */
    @POST("content/aiAdConfig/get")
    suspend fun getAiAdConfig(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<AIDetailsData>>

    /**
     * Answers UndoneCountData.
     */
    @POST("content/aiIntimacy/undoneCount")
    suspend fun getUndoneCount(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<UndoneCountData>>

    /**
     * Answers AiIntimacyAddData.
     */
    @POST("content/aiIntimacy/add")
    suspend fun aiIntimacyAdd(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<AiIntimacyAddData>>

    /**
     * Takes no body, so the POST goes without one; answers a list of CustomRoleData.
     */
    @POST("content/customRole/list")
    suspend fun customRoleList(): Response<BaseResponse<List<CustomRoleData>>>

    /**
     * Answers ChatHistoryData built from the keys in the body.
     */
    @POST("content/singleChat/history")
    suspend fun singleChatHistory(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<ChatHistoryData>>

    /**
     * Sends a message in the map and answers SingleChatData.
     */
    @POST("content/singleChat/completions")
    suspend fun singleChatCompletions(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<SingleChatData>>

    /**
     * Answers candidate replies as plain strings.
     */
    @POST("content/singleChat/inspireReplies")
    suspend fun chatInspireReplies(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<List<String>>>

    /**
     * Answers ChatTtsData.
     */
    @POST("content/singleChat/tts")
    suspend fun chatTts(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<ChatTtsData>>

    /**
     * Answers ImageGenerationData.
     */
    @POST("content/imageGeneration/create")
    suspend fun imageGenerationCreate(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<ImageGenerationData>>

    /**
     * Answers ChatSettingsData.
     */
    @POST("content/chatSettings/get")
    suspend fun chatSettingsGet(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<ChatSettingsData>>

    /**
     * Takes no body and answers GiftConfigData.
     */
    @POST("content/gift/configList")
    suspend fun giftConfigList(): Response<BaseResponse<GiftConfigData>>

    /**
     * Answers LoveRecordGenerateData.
     */
    @POST("content/loveRecord/generate")
    suspend fun loveRecordGenerate(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<LoveRecordGenerateData>>

    /**
     * Answers an untyped map, so callers must read values by key and cast them.
     */
    @POST("user/assets/get")
    suspend fun assetsGet(): Response<BaseResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Answers only a Boolean.
     */
    @POST("content/personaMask/save")
    suspend fun personaMaskSave(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<Boolean>>

    /**
     * Answers V5UnlockEvent.
     */
    @POST("v5/unlock/query")
    suspend fun unlockQuery(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<V5UnlockEvent>>

    /**
     * Answers V5UnlockCompleteEvent.
     */
    @POST("v5/unlock/complete")
    suspend fun unlockComplete(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<V5UnlockCompleteEvent>>

    /**
     * Answers only a Boolean.
     */
    @POST("content/chatMemory/clear")
    suspend fun clearMemory(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<Boolean>>

    /** Makes an order for the package and answers its status ("PAID" or "UNPAID"). */
    @POST("v5/pay/order")
    suspend fun payOrder(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<String>>

    /**
     * Takes no body and answers VestChatModeData.
     */
    @POST("v5/vest/chatMode/get")
    suspend fun vestChatModeGet(): Response<BaseResponse<VestChatModeData>>

    /**
     * Takes no body and also answers VestChatModeData.
     */
    @POST("v5/vest/chatMode/markGuideShown")
    suspend fun vestChatModeMarkGuideShown(): Response<BaseResponse<VestChatModeData>>
}
