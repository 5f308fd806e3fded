/*
 * Posts a moment by sending the content, operation id, resource id and an optional image URL as a
 * map through MineRepository.call, and returns the Boolean payload.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

/** The user's moments. */
class MessageRepository {
    private val mine by lazy { MineRepository() }

    suspend fun createMomentPost(content: String, operationId: String, resourceId: String, imageUrl: String?): Boolean = mine.call {
        mine.api.createMomentPost(mapOf("content" to content, "operationId" to operationId, "resourceId" to resourceId, "imageUrl" to imageUrl))
    }
}
