/*
 * Retrofit endpoints of the video classroom, all POST and suspending. An id from categoryList goes
 * into videoList, and a video id from that list goes into videoDetail. Each call returns the raw
 * Retrofit Response, so callers check the HTTP status before they unwrap BaseResponse.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity.ClassroomCategoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity.ClassroomVideoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity.ClassroomVideoDetailData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The video classroom: categories, the videos of one (or all), and a video to play. */
interface ClassroomApiService {
    /**
     * Sends no body; the token header that RetrofitConfig adds names the user.
     */
    @POST("content/classroom/categoryList")
    suspend fun categoryList(): Response<BaseResponse<List<ClassroomCategoryData>>>

    @POST("content/classroom/videoList")
    suspend fun videoList(@Body body: ClassroomVideoListRequest): Response<BaseResponse<List<ClassroomVideoData>>>

    @POST("content/classroom/videoDetail")
    suspend fun videoDetail(@Body body: ClassroomVideoDetailRequest): Response<BaseResponse<ClassroomVideoDetailData>>
}

/**
 * With Gson's default settings a null categoryId is left out of the JSON rather than sent as null.
 */
data class ClassroomVideoListRequest(val categoryId: Long?)

/**
 * The id is required here, unlike the nullable id of ClassroomVideoData.
 */
data class ClassroomVideoDetailRequest(val id: Long)
