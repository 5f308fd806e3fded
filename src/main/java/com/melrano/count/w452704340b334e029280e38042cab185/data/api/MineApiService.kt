/*
 * Retrofit POST endpoints behind the mine tab. Most calls send no body and identify the user only
 * through the token header that RetrofitConfig adds. The rest send untyped maps, so the keys and
 * value types the server expects are set by each caller, not by a request class. A misspelled key
 * compiles fine and only shows up in the server's answer.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.app.data.model.remote.coin.CoinBalanceData
import com.melrano.count.app.data.model.remote.seed.SeedClaimResultData
import com.melrano.count.app.data.model.remote.seed.SeedHomeData
import com.melrano.count.app.data.model.remote.seed.SeedMineData
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.coin.CoinFlowPageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.MemberOrderPageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.InviteInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.InviteRelationData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.ProfileEditOptionsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.ProfileEditSubmitData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.TaskHomeData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UploadCredentialData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestFirstChargeDisplayData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The mine tab's calls: coins and their flow, orders, profile edits, invites, tasks, the seed plan, moments. */
interface MineApiService {
    /**
     * Sends no body; the balance is for the user named by the token.
     */
    @POST("user/coin/balance")
    suspend fun coinBalance(): Response<BaseResponse<CoinBalanceData>>

    /**
     * The map holds Int values, typically paging fields, with keys chosen by the caller.
     */
    @POST("user/coin/flowPage")
    suspend fun coinFlowPage(@Body body: Map<String, Int>): Response<BaseResponse<CoinFlowPageData>>

    /**
     * Same map form as coinFlowPage, for the member order pages.
     */
    @POST("content/member/orderPage")
    suspend fun memberOrderPage(@Body body: Map<String, Int>): Response<BaseResponse<MemberOrderPageData>>

    /**
     * Every value is a String, so numeric options are sent as text.
     */
    @POST("user/profile/editOptions")
    suspend fun profileEditOptions(@Body body: Map<String, String>): Response<BaseResponse<ProfileEditOptionsData>>

    /**
     * Values may be null; Gson's default settings drop null map entries, so a null value sends no
     * field at all.
     */
    @POST("user/profile/editSubmit")
    suspend fun profileEditSubmit(@Body body: Map<String, String?>): Response<BaseResponse<ProfileEditSubmitData>>

    @POST("user/invite/relation")
    suspend fun inviteRelation(): Response<BaseResponse<InviteRelationData>>

    @POST("user/invite/info")
    suspend fun inviteInfo(): Response<BaseResponse<InviteInfoData>>

    /**
     * Sends no body and reads the whole task home for the current user.
     */
    @POST("task/home")
    suspend fun taskHome(): Response<BaseResponse<TaskHomeData>>

    /**
     * Sends no body; the outcome is only the Boolean in BaseResponse.
     */
    @POST("task/signIn")
    suspend fun signIn(): Response<BaseResponse<Boolean>>

    /**
     * String values only, so any ids in this map are sent as JSON strings.
     */
    @POST("task/referralAdCompletion")
    suspend fun referralAdCompletion(@Body body: Map<String, String>): Response<BaseResponse<Boolean>>

    @POST("v5/seed/home")
    suspend fun seedHome(): Response<BaseResponse<SeedHomeData>>

    @POST("v5/seed/mine")
    suspend fun seedSubmissionMine(): Response<BaseResponse<SeedMineData>>

    /**
     * Long values, so ids in this map are sent as JSON numbers.
     */
    @POST("v5/seed/claim")
    suspend fun seedClaim(@Body body: Map<String, Long>): Response<BaseResponse<SeedClaimResultData>>

    @POST("cpa/credential/issue")
    suspend fun issueCredential(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<BaseResponse<UploadCredentialData>>

    /**
     * As with profileEditSubmit, null values are dropped from the JSON by Gson's defaults.
     */
    @POST("content/moment/create")
    suspend fun createMomentPost(@Body body: Map<String, String?>): Response<BaseResponse<Boolean>>

    /**
     * Sends no body; the token alone picks the user.
     */
    @POST("v5/vest/firstCharge/display")
    suspend fun firstChargeDisplay(): Response<BaseResponse<VestFirstChargeDisplayData>>
}
