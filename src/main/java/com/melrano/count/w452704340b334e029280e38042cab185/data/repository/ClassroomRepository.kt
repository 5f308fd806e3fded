/*
 * Fetches classroom categories, their videos and single video details through ClassroomApiService.
 * Each reply passes through requestIO, handleResult and checkResponse, in that order.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ClassroomApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ClassroomVideoDetailRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ClassroomVideoListRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig

class ClassroomRepository : BaseRepository() {
    /**
     * The service is built lazily on the first call.
     */
    private val apiService by lazy { RetrofitConfig.createService(ClassroomApiService::class.java) }

    suspend fun categoryList() = checkResponse(handleResult(requestIO { apiService.categoryList() }))

    /**
     * categoryId is nullable and is wrapped as given in ClassroomVideoListRequest.
     */
    suspend fun videoList(categoryId: Long?) =
        checkResponse(handleResult(requestIO { apiService.videoList(ClassroomVideoListRequest(categoryId)) }))

    /**
     * id is a Long, wrapped in ClassroomVideoDetailRequest.
     */
    suspend fun videoDetail(id: Long) =
        checkResponse(handleResult(requestIO { apiService.videoDetail(ClassroomVideoDetailRequest(id)) }))
}
