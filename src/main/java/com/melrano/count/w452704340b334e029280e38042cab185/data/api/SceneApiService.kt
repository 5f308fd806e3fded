package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.scene.SceneListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The square's scenes and the AIs a user can pick for a ranking or a scene. */
interface SceneApiService {
    @POST("ai/scene/list")
    suspend fun aiSceneList(@Body body: SceneListRequest): Response<BaseResponse<SceneListData>>

    @POST("content/aiIntimacy/list")
    suspend fun intimacyList(@Body body: IntimacyListRequest): Response<BaseResponse<List<AIDetailsData>>>
}
