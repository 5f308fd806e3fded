/*
 * Retrofit POST endpoints for the home tabs. Each one returns a raw Response that wraps
 * BaseResponse. The click stat, the nickname update and message paging send small bodies that are
 * declared after the interface. The user detail and popularity calls send no body, and the token
 * header identifies the user.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.message.MessageListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.PlazaPopularityData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoDetailData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** What the home tabs ask besides ContentApiService and ChatApiService: card clicks, the user's name, messages, the square. */
interface HomeApiService {
    /**
     * Reports one card click by its ad config id and source; returns only a Boolean.
     */
    @POST("content/aiAdConfig/clickStat")
    suspend fun contentAiAdClickStatAdd(@Body body: ClickStatRequest): Response<BaseResponse<Boolean>>

    @POST("user/userInfo/detail")
    suspend fun userInfoDetail(): Response<BaseResponse<UserInfoDetailData>>

    /**
     * A null nickname is left out of the JSON under Gson's default settings, so the server
     * receives no nickname field at all.
     */
    @POST("user/userInfo/update")
    suspend fun userInfoUpdate(@Body body: UserInfoUpdateRequest): Response<BaseResponse<Boolean>>

    /**
     * The page is chosen by current and size in MessagePageRequest.
     */
    @POST("content/message/list")
    suspend fun messageList(@Body body: MessagePageRequest): Response<BaseResponse<MessageListData>>

    /**
     * Sends no body; the list comes back whole, with no paging.
     */
    @POST("ai/plaza/popularity")
    suspend fun plazaPopularity(): Response<BaseResponse<List<PlazaPopularityData>>>
}

/**
 * Both fields are required Strings.
 */
data class ClickStatRequest(val aiAdConfigId: String, val source: String)
data class UserInfoUpdateRequest(val nickname: String?)
/**
 * current picks the page and size its length; both are passed through unchecked.
 */
data class MessagePageRequest(val current: Int, val size: Int)
