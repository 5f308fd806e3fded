/*
 * Retrofit POST endpoints for the square's scenes and stories. The listing calls take typed
 * request classes. storyDetail and multiSceneCreate take Map<String, Any?> bodies whose keys are
 * set by the callers. The response models come from two package roots, com.melrano.count.app and
 * this module's own.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.app.data.model.remote.square.StoryDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.scene.SceneListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneCreateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.StoryData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The square's scenes and stories, the AIs a user can pick for a ranking, a scene or a story, and creating a scene. */
interface SceneApiService {
    /**
     * SceneListRequest carries the page, its size, the scene type and the gender.
     */
    @POST("ai/scene/list")
    suspend fun aiSceneList(@Body body: SceneListRequest): Response<BaseResponse<SceneListData>>

    /**
     * Answers with a list of AIDetailsData chosen by celebrity and an optional gender.
     */
    @POST("content/aiIntimacy/list")
    suspend fun intimacyList(@Body body: IntimacyListRequest): Response<BaseResponse<List<AIDetailsData>>>

    @POST("content/story/list")
    suspend fun storyList(@Body body: StoryListRequest): Response<BaseResponse<List<StoryData>>>

    /**
     * Map body; a null value is left out of the JSON by Gson's defaults.
     */
    @POST("content/story/detail")
    suspend fun storyDetail(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<StoryDetailData>>

    /**
     * Answers with only a Boolean, with no story data.
     */
    @POST("content/story/selectRoles")
    suspend fun storySelectRoles(@Body body: StorySelectRolesRequest): Response<BaseResponse<Boolean>>

    /**
     * Map body like storyDetail; the new scene comes back as MultiSceneCreateData.
     */
    @POST("content/multiScene/create")
    suspend fun multiSceneCreate(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<MultiSceneCreateData>>
}
