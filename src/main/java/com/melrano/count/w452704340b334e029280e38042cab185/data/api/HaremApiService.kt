/*
 * Two POST endpoints, each with its body class declared beside the interface. storyEnter takes a
 * story id and answers with StoryEnterData. chatTts sends a text with its AI, message id and type,
 * and answers with ChatTtsData.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatTtsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.StoryEnterData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The story id travels as a String.
 */
data class StoryEnterRequest(val storyId: String)

/** type "2": a harem text (e.g. a sleep story) rather than a chat message. */
data class ChatTtsRequest(val aiId: String, val content: String, val msgId: String, val type: String)

/** The calls the harem makes outside ContentApiService: entering the dungeon's story, reading a text aloud. */
interface HaremApiService {
    @POST("content/story/enter")
    suspend fun storyEnter(@Body body: StoryEnterRequest): Response<BaseResponse<StoryEnterData>>

    /**
     * The answer's fileUrl may be null, so callers check it before they use it.
     */
    @POST("ai/chat/tts")
    suspend fun chatTts(@Body body: ChatTtsRequest): Response<BaseResponse<ChatTtsData>>
}
