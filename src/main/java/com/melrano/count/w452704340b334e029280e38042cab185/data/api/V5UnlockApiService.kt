package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.app.data.model.remote.unlock.V5UnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The V5 unlock: ask whether a resource is unlocked, then complete its unlock by a method (an ad). */
interface V5UnlockApiService {
    @POST("v5/unlock/query")
    suspend fun unlockQuery(@Body body: V5UnlockQueryRequest): Response<BaseResponse<V5UnlockData>>

    @POST("v5/unlock/complete")
    suspend fun unlockComplete(@Body body: V5UnlockCompleteRequest): Response<BaseResponse<V5UnlockData>>
}

data class V5UnlockQueryRequest(val requestId: String?, val businessCode: String, val aiId: Int?, val resourceId: String?)

data class V5UnlockCompleteRequest(
    val requestId: String?, val operationId: String, val businessCode: String, val aiId: Int?,
    val resourceId: String?, val methodCode: String, val optionCode: String, val groupId: String?,
)
