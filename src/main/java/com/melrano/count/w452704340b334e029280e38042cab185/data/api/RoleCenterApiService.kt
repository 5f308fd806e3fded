/*
 * Two POST endpoints whose bodies are untyped maps with Any? values, so callers fix the keys and
 * types. @JvmSuppressWildcards lets Retrofit accept that value type. Both answer with only a
 * Boolean, so callers learn nothing more than success.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The role centre's own calls: inviting the role into the moments and deleting it from the user's roles. */
interface RoleCenterApiService {
    @POST("content/moments/invite")
    suspend fun momentsInvite(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<Boolean>>

    /**
     * A null value is dropped from the JSON under Gson's defaults instead of being sent as null.
     */
    @POST("content/myRole/delete")
    suspend fun myRoleDelete(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BaseResponse<Boolean>>
}
