/*
 * Retrofit POST endpoints for the account. loginByIdentity sends the device ids and returns
 * LoginData. Later calls such as loginValid and findUserInfo send no body and depend on the token
 * header, which RetrofitConfig reads from storage under the TOKEN key on every request. They
 * therefore identify the user only once a token has been saved there.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.CustomCreatePermissionData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.InviteBindData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.LoginData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.LoginValidData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestGateData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's account: login, the token check, profile, invites, the pay gate and tracking. */
interface UserApiService {

    /**
     * The only call here that does not rely on the token to name the user.
     */
    @POST("user/loginByIdentity")
    suspend fun loginByIdentity(@Body body: LoginByIdentityRequest): Response<BaseResponse<LoginData>>

    /**
     * Sends no body; only the token header says whose login is checked.
     */
    @POST("user/loginValid")
    suspend fun loginValid(): Response<BaseResponse<LoginValidData>>

    /**
     * Sends no body; reads the profile of the token's user.
     */
    @POST("user/findUserInfo")
    suspend fun findUserInfo(): Response<BaseResponse<UserInfoData>>

    @POST("user/inviteBind")
    suspend fun inviteBind(@Body body: InviteBindRequest): Response<BaseResponse<InviteBindData>>

    @POST("user/greetingTrigger")
    suspend fun greetingTrigger(): Response<BaseResponse<Boolean>>

    /**
     * Sends no body; the answer comes as VestGateData.
     */
    @POST("user/vestGate")
    suspend fun vestGate(): Response<BaseResponse<VestGateData>>

    @POST("content/customRole/createPermission")
    suspend fun customCreatePermission(): Response<BaseResponse<CustomCreatePermissionData>>

    /**
     * The ad group id in the body must match the ads that were watched; answers with only a
     * Boolean.
     */
    @POST("content/customRole/unlock")
    suspend fun customRoleUnlock(@Body body: CustomRoleUnlockRequest): Response<BaseResponse<Boolean>>

    @POST("behavior/add")
    suspend fun behaviorAdd(@Body body: BehaviorAddRequest): Response<BaseResponse<Boolean>>

    @POST("ad/syncAdRecord")
    suspend fun syncAdRecord(@Body body: SyncAdRecordRequest): Response<BaseResponse<Boolean>>
}
