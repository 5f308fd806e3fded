/*
 * Three POST endpoints for chats with several roles. All of them take Map<String, Any?> bodies
 * that callers build, and null values are dropped from the JSON by Gson's defaults. info loads the
 * room and history loads its earlier messages. send posts a message and returns the reply as
 * SceneReplyData.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneChatData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneHistoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneReplyData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Chats with several roles; a room is named by roomType (SCENE, GROUP, PLOT) and roomId. */
interface SceneChatApiService {
    @POST("content/sceneChat/info")
    suspend fun info(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<SceneChatData>>

    @POST("content/sceneChat/history")
    suspend fun history(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<SceneHistoryData>>

    /**
     * Suspends until the reply arrives, bounded by the 30-second read timeout set in
     * RetrofitConfig.
     */
    @POST("content/sceneChat/send")
    suspend fun send(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<SceneReplyData>>
}
