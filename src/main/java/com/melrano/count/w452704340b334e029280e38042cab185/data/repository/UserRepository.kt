/*
 * Handles login and user-level endpoints. Identity login gathers device ids and stores the
 * returned token, the profile lookup stores the user in App, and the rest pass through requestIO,
 * handleResult and checkResponse. The token is written only after the check has returned data,
 * which the sequential order in loginByIdentity ensures.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.DeviceIDManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CustomRoleUnlockRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.InviteBindRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.LoginByIdentityRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.UserApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.LoginData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.LoginValidData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestGateData

class UserRepository : BaseRepository() {
    private val apiService by lazy { RetrofitConfig.createService(UserApiService::class.java) }

    /** Logs in with the device's ids and stores the token the server gives. */
    suspend fun loginByIdentity(adId: String, firstOpen: Boolean): LoginData {
        // Missing DeviceIDManager ids become empty strings through orEmpty, so the request always
        // carries every id field, even before those ids are known.
        val body = LoginByIdentityRequest(
            adId, DeviceIDManager.oaid.orEmpty(), DeviceIDManager.umid.orEmpty(),
            DeviceIDManager.boxId.orEmpty(), App.channel, firstOpen
        )
        val data = checkResponse(handleResult(requestIO { apiService.loginByIdentity(body) }))
        // Stored with SpUtil under the key TOKEN, using the app instance as context.
        SpUtil.putString(App.instance, "TOKEN", data.token)
        return data
    }

    /**
     * Returns the validity result only; unlike login, it stores nothing.
     */
    suspend fun loginValid(): LoginValidData = checkResponse(handleResult(requestIO { apiService.loginValid() }))

    /** The user's profile; App keeps it for the VIP and risk flags. */
    suspend fun findUserInfo(): UserInfoData =
        checkResponse(handleResult(requestIO { apiService.findUserInfo() })).also { App.userInfo = it }

    suspend fun inviteBind(code: String) = checkResponse(
        handleResult(requestIO { apiService.inviteBind(InviteBindRequest(code)) })
    )

    suspend fun greetingTrigger() = checkResponse(handleResult(requestIO { apiService.greetingTrigger() }))

    suspend fun customCreatePermission() =
        checkResponse(handleResult(requestIO { apiService.customCreatePermission() }))

    suspend fun customRoleUnlock(groupId: String) =
        checkResponse(handleResult(requestIO { apiService.customRoleUnlock(CustomRoleUnlockRequest(groupId)) }))

    suspend fun vestGate(): VestGateData = checkResponse(handleResult(requestIO { apiService.vestGate() }))

    /**
     * The coin balance lives on MineApiService, so this builds a MineRepository for the single
     * call and uses its call helper.
     */
    suspend fun coinBalance() = MineRepository().let { it.call { it.api.coinBalance() } }
}
