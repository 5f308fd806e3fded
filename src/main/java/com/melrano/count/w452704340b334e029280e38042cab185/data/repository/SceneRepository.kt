/*
 * Wraps the scene and story endpoints of SceneApiService in suspend calls that return checked
 * results. Every method builds a request object or map and runs the service call inside requestIO.
 * It then passes the outcome through handleResult and checkResponse from BaseRepository, so
 * callers get the checked payload instead of a raw response. One service instance is created on
 * first use and shared by all calls.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.IntimacyListRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SceneApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SceneListRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.StoryListRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.StorySelectRolesRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5StoryRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.scene.SceneListData

/**
 * 场景仓库
 */
class SceneRepository : BaseRepository() {

    /**
     * Built lazily, so the Retrofit service is created only when the first request runs; later
     * calls reuse the same instance.
     */
    private val apiService: SceneApiService by lazy {
        RetrofitConfig.createService(SceneApiService::class.java)
    }

    suspend fun aiSceneList(
        current: Int,
        size: Int,
        sceneType: String,
        gender: Int
    ): SceneListData {
        val requestBody = SceneListRequest(current, size, sceneType, gender)
        // Logs the request object's string form at warning level under the OkHttp client tag, so
        // it can be matched with network logs.
        LogUtil.w("okhttp.OkHttpClient", "plainBody:$requestBody")
        val response = handleResult(
            requestIO {
                apiService.aiSceneList(requestBody)
            }
        )
        // Unlike the one-line methods below, this passes the HTTP code, message and body to
        // checkResponse separately, and the declared return type fixes the result as
        // SceneListData.
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun intimacyList(
        celebrity: String,
        gender: Int?
    ): List<AIDetailsData> {
        // A null gender is passed into the request unchanged.
        val requestBody = IntimacyListRequest(celebrity, gender)
        LogUtil.w("okhttp.OkHttpClient", "plainBody:$requestBody")
        val response = handleResult(
            requestIO {
                apiService.intimacyList(requestBody)
            }
        )
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * A null tagIds goes into StoryListRequest as is; the result type follows from the service
     * method's declared return type.
     */
    suspend fun storyList(tagIds: List<Int>?) = checkResponse(handleResult(requestIO { apiService.storyList(StoryListRequest(tagIds)) }))

    suspend fun storyDetail(storyId: String) = checkResponse(handleResult(requestIO { apiService.storyDetail(mapOf("storyId" to storyId)) }))

    /** The V5 unlock's operationId goes as the request's groupId. */
    suspend fun storySelectRoles(storyId: String, bindings: List<V5StoryRoleBinding>, operationId: String) = checkResponse(
        handleResult(requestIO {
            // Slot codes are taken from the bindings in order, so both lists have the same length
            // and positions; empty bindings give an empty slot list.
            apiService.storySelectRoles(StorySelectRolesRequest(storyId, bindings.map { it.roleSlotCode }, bindings, operationId))
        })
    )

    suspend fun multiSceneCreate(description: String, aiIds: List<Int?>, operationId: String, resourceId: String?) = checkResponse(
        handleResult(requestIO {
            // The body is an untyped map: resourceId keeps its key even when null, and aiIds may
            // hold null entries.
            apiService.multiSceneCreate(
                mapOf("description" to description, "aiIds" to aiIds, "operationId" to operationId, "resourceId" to resourceId)
            )
        })
    )
}
