/*
 * Reads room info and history and sends messages for multi-role rooms. Every call keys the room by
 * type and id through one shared map builder.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SceneChatApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig

/** The chats with several roles (SceneChatApiService). */
class SceneChatRepository : BaseRepository() {
    private val api by lazy { RetrofitConfig.createService(SceneChatApiService::class.java) }

    /**
     * Keeping both keys in one place means info, history and send always address a room the same
     * way.
     */
    private fun room(roomType: String, roomId: String) = mapOf("roomType" to roomType, "roomId" to roomId)

    suspend fun info(roomType: String, roomId: String) = checkResponse(handleResult(requestIO { api.info(room(roomType, roomId)) }))
    suspend fun history(roomType: String, roomId: String) = checkResponse(handleResult(requestIO { api.history(room(roomType, roomId)) }))
    /**
     * Adding a pair to the room map yields a new three-entry map of roomType, roomId and content.
     */
    suspend fun send(roomType: String, roomId: String, content: String) =
        checkResponse(handleResult(requestIO { api.send(room(roomType, roomId) + ("content" to content)) }))
}
