package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

data class V5UnlockQueryRequest(val requestId: String?, val businessCode: String, val aiId: Int?, val resourceId: String?)

data class V5UnlockCompleteRequest(
    val requestId: String?, val operationId: String, val businessCode: String, val aiId: Int?,
    val resourceId: String?, val methodCode: String, val optionCode: String, val groupId: String?
)

/** The V5 unlocks: what a business code costs for this user, and paying it by ads or coins. */
interface UnlockApiService {
    @POST("v5/unlock/query")
    suspend fun unlockQuery(@Body body: V5UnlockQueryRequest): Response<BaseResponse<V5UnlockData>>

    @POST("v5/unlock/complete")
    suspend fun unlockComplete(@Body body: V5UnlockCompleteRequest): Response<BaseResponse<V5UnlockData>>
}
