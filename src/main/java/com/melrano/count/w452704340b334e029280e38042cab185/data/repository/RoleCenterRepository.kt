/*
 * Wraps role-centre endpoints split across ContentApiService (moments and the album unlock) and
 * RoleCenterApiService (invites and deletion). Each call runs through requestIO, handleResult and
 * checkResponse.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CharacterDetailRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ContentApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.RoleCenterApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5PrivateAlbumUnlockRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig

/** The role centre: moments, the private album's unlock and deleting a role (details and the album list go through ChatRepository). */
class RoleCenterRepository : BaseRepository() {
    private val content by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val api by lazy { RetrofitConfig.createService(RoleCenterApiService::class.java) }

    suspend fun momentsGet(aiId: String) = checkResponse(handleResult(requestIO { content.momentsGet(CharacterDetailRequest(aiId)) }))
    /**
     * aiId is a Long here, while the other calls take it as a String or Int. The three optional
     * ids stay in the map as null values when absent.
     */
    suspend fun momentsInvite(aiId: Long, operationId: String?, resourceId: String?, unlockGroupId: String?) = checkResponse(handleResult(requestIO {
        api.momentsInvite(mapOf("aiId" to aiId, "operationId" to operationId, "resourceId" to resourceId, "unlockGroupId" to unlockGroupId))
    }))
    /**
     * albumId may be null, but operationId may not.
     */
    suspend fun privateAlbumUnlock(aiId: Int, albumId: String?, operationId: String) =
        checkResponse(handleResult(requestIO { content.v5PrivateAlbumUnlock(V5PrivateAlbumUnlockRequest(aiId, albumId, operationId)) }))
    /**
     * Deletion sends the id as a String in a one-entry map.
     */
    suspend fun myRoleDelete(aiId: String) = checkResponse(handleResult(requestIO { api.myRoleDelete(mapOf("aiId" to aiId)) }))
}
