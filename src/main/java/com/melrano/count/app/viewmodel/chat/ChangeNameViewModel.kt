/*
 * Wraps the identity endpoints of ContentRepository. Each call runs through launchRequest and puts
 * the answer in a LiveData of its own. A failure goes to showError, which sets errorState and
 * shows a toast. behaviorAdd uses the no-loading variant and ignores failures.
 */
package com.melrano.count.app.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.IdentitySaveRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IdentitySaveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ContentRepository

/** The exclusive identity with a role: read, save, and its two ad unlocks. */
class ChangeNameViewModel : BaseViewModel() {
    /**
     * Both repositories are lazy, so they are created on the first request that needs them.
     */
    private val repository by lazy { ContentRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }

    val identityGetResult = MutableLiveData<IdentitySaveData>()
    val identitySaveResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockRoleRelationResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockBgPersonaResult = MutableLiveData<IdentitySaveData>()

    /**
     * Shared by all four identity requests, so each of them reports an error the same way.
     */
    private val showError: (String) -> Unit = { errorState.value = it; ToastUtil.showMessage(it) }

    fun identityGet(aiId: String) =
        launchRequest({ identityGetResult.value = repository.identityGet(aiId) }, showError)

    fun identitySave(aiId: String, exclusiveName: String, bgPersona: String, roleRelation: String) = launchRequest({
        // The four values are packed into one IdentitySaveRequest in the order aiId, name,
        // persona, relation.
        identitySaveResult.value = repository.identitySave(IdentitySaveRequest(aiId, exclusiveName, bgPersona, roleRelation))
    }, showError)

    /**
     * Both unlocks take the ad group id, and differ only in the endpoint they call and the
     * LiveData they fill.
     */
    fun identityUnlockRoleRelation(aiId: String, groupId: String) = launchRequest({
        identityUnlockRoleRelationResult.value = repository.identityUnlockRoleRelation(aiId, groupId)
    }, showError)

    fun identityUnlockBgPersona(aiId: String, groupId: String) = launchRequest({
        identityUnlockBgPersonaResult.value = repository.identityUnlockBgPersona(aiId, groupId)
    }, showError)

    fun behaviorAdd(
        behaviorValue: String, behaviorModule: String, behaviorType: String, pageName: String, behaviorDesc: String,
        behaviorName: String, name: String, referer: String, extend: String
    ) = launchRequestNoLoading({
        // The error handler is empty, so a failed record changes no LiveData and shows nothing.
        behaviorRepository.behaviorAdd(behaviorValue, behaviorModule, behaviorType, pageName, behaviorDesc, behaviorName, name, referer, extend)
    }, {})
}
