/*
 * Runs the start-up requests: the full configuration, the check of the stored login or a login by
 * ad id, and then user info, unlock configuration, intimacy configuration, invite binding, the
 * greeting and behaviour tracking. Each goes through launchRequestNoLoading and posts its answer
 * to its own LiveData, with failures in errorState, so the screen orders the steps by observing
 * them. The gate fetch stands apart: fetchVestGate launches it and drops the result, while
 * refreshGateAfterFrontAds suspends in the caller's coroutine and turns only a true answer into
 * true, null and false both giving false. The class is open, and GuidanceViewModel and
 * MainViewModel inherit all of this.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.AllConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.UnlockConfigGetAllData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.InviteBindData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.LoginData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.LoginValidData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestGateManager
import kotlinx.coroutines.launch

/** The start: configuration, login or the token check, and what the app loads after them. */
open class SplashViewModel : BaseViewModel() {
    /**
     * All three repositories are private and lazy, so subclasses create their own and none is
     * built before first use.
     */
    private val systemRepository by lazy { SystemRepository() }
    private val userRepository by lazy { UserRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }

    val allConfigResult = MutableLiveData<AllConfigData>()
    val loginValidResult = MutableLiveData<LoginValidData>()
    val loginResult = MutableLiveData<LoginData>()
    val getAiIntimacyResult = MutableLiveData<IntimacyConfigData>()
    val userInfoResult = MutableLiveData<UserInfoData>()
    val unlockConfigGetAllResult = MutableLiveData<List<UnlockConfigGetAllData>>()
    val inviteBindResult = MutableLiveData<InviteBindData>()
    val openAppResult = MutableLiveData<String>()

    private val onError: (String) -> Unit = { errorState.value = it }

    fun loadAllConfiguration() =
        launchRequestNoLoading({ allConfigResult.value = systemRepository.getAllConfiguration() }, onError)

    fun fetchVestGate() {
        // The result of VestGateManager.fetch is not kept here, and the job is cancelled along
        // with viewModelScope when the ViewModel is cleared.
        viewModelScope.launch { VestGateManager.fetch() }
    }

    /** Asks the server again after the front ads; true when the user must take the pay guide. */
    suspend fun refreshGateAfterFrontAds(): Boolean = VestGateManager.fetch() == true

    /**
     * On failure only errorState changes, so an observer waiting on loginValidResult must also
     * watch errorState.
     */
    fun loginValid() = launchRequestNoLoading({ loginValidResult.value = userRepository.loginValid() }, onError)

    /**
     * Starts no request; it only asks SpUtil to remove the TOKEN key, using the application
     * instance.
     */
    fun clearToken() = SpUtil.remove(App.instance, "TOKEN")

    /**
     * firstOpen goes with the ad id, and login is the same call with firstOpen false.
     */
    fun loginByIdentity(adId: String, firstOpen: Boolean) =
        launchRequestNoLoading({ loginResult.value = userRepository.loginByIdentity(adId, firstOpen) }, onError)

    fun login(adId: String) = loginByIdentity(adId, false)

    fun openApp() = launchRequestNoLoading({ openAppResult.value = systemRepository.openApp() }, onError)

    fun unlockConfigGetAll() =
        launchRequestNoLoading({ unlockConfigGetAllResult.value = systemRepository.unlockConfigGetAll() }, onError)

    fun getAiIntimacy() = launchRequestNoLoading({ getAiIntimacyResult.value = systemRepository.getAiIntimacy() }, onError)

    fun findUserInfo() = launchRequestNoLoading({ userInfoResult.value = userRepository.findUserInfo() }, onError)

    /**
     * Nothing is posted on success; only a failure shows, in errorState.
     */
    fun greetingTrigger() = launchRequestNoLoading({ userRepository.greetingTrigger() }, onError)

    fun inviteBind(code: String) = launchRequestNoLoading({ inviteBindResult.value = userRepository.inviteBind(code) }, onError)

    /**
     * The nine strings are forwarded in this order, and nothing is posted on success.
     */
    fun behaviorAdd(
        behaviorValue: String, behaviorModule: String, behaviorType: String, pageName: String,
        behaviorDesc: String, behaviorName: String, name: String, referer: String, extend: String
    ) = launchRequestNoLoading({
        behaviorRepository.behaviorAdd(
            behaviorValue, behaviorModule, behaviorType, pageName, behaviorDesc, behaviorName, name, referer, extend
        )
    }, onError)
}
