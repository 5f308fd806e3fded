/*
 * Backs the role centre screen: each method runs one repository call through an inherited launcher
 * and writes the answer to its own LiveData, which the screen observes. All failures go to the
 * onFail inherited from HomeViewModel. The role's config, its moments, the invite and the feedback
 * use launchRequestNoLoading, while clearing memory, deleting the role and both unlock steps use
 * the plain launchRequest. The three overriding LiveData fields and inviteMoment, unlockQuery and
 * unlockComplete are the members MomentInviteHost asks for, so the shared invite flow can run
 * against this view model.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.MomentsGetData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.RoleCenterRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home.HomeViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.MomentInviteHost

/** The role centre: the role's header, the moments invite (through its own V5 unlock), feedback, clearing the memory and deleting the role. */
class RoleCenterViewModel : HomeViewModel(), MomentInviteHost {
    /**
     * Each repository is built on first use and belongs to this view model alone: ChatRepository
     * serves the config, the memory and both unlock steps, RoleCenterRepository the moments and
     * deletion, and SystemRepository only the feedback.
     */
    private val chatRepository by lazy { ChatRepository() }
    private val repository by lazy { RoleCenterRepository() }
    private val systemRepository by lazy { SystemRepository() }

    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val momentsGetResult = MutableLiveData<MomentsGetData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val clearMemoryResult = MutableLiveData<Boolean>()
    val roleDeleteResult = MutableLiveData<Boolean>()
    override val inviteMomentResult = MutableLiveData<Boolean>()
    /**
     * These two hold nullable events, so an observer has to handle a null value as well as an
     * event.
     */
    override val unlockQueryResult = MutableLiveData<V5UnlockEvent?>()
    override val unlockCompleteResult = MutableLiveData<V5UnlockCompleteEvent?>()

    /**
     * The role id is a String here, a Long in inviteMoment and an Int? in the unlock calls, so the
     * caller converts it for each call.
     */
    fun getAiAdConfig(aiId: String) = launchRequestNoLoading({ getAiAdConfigResult.value = chatRepository.getAiAdConfig(aiId) }, onFail)

    fun momentsGet(aiId: String) = launchRequestNoLoading({ momentsGetResult.value = repository.momentsGet(aiId) }, onFail)

    /**
     * The operation, resource and group ids go to momentsInvite unchanged, nulls included, and its
     * Boolean answer goes to inviteMomentResult.
     */
    override fun inviteMoment(aiId: Long, operationId: String?, resourceId: String?, unlockGroupId: String?) = launchRequestNoLoading(
        { inviteMomentResult.value = repository.momentsInvite(aiId, operationId, resourceId, unlockGroupId) }, onFail)

    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) = launchRequestNoLoading(
        { submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity) }, onFail)

    /**
     * The Boolean is the repository's answer as it is, so an observer checks it is true before
     * treating the memory as cleared; deleteRole below works the same way.
     */
    fun clearMemory(aiId: String) = launchRequest({ clearMemoryResult.value = chatRepository.clearMemory(aiId) }, onFail)

    fun deleteRole(aiId: String) = launchRequest({ roleDeleteResult.value = repository.myRoleDelete(aiId) }, onFail)

    /**
     * Only businessCode is required; a null requestId, aiId or resourceId is passed on as null,
     * and the event that comes back, null or not, goes to unlockQueryResult.
     */
    override fun unlockQuery(requestId: String?, businessCode: String, aiId: Int?, resourceId: String?) = launchRequest({
        unlockQueryResult.value = chatRepository.unlockQuery(requestId, businessCode, aiId, resourceId)
    }, onFail)

    override fun unlockComplete(
        requestId: String?, operationId: String, businessCode: String, aiId: Int?, resourceId: String?,
        methodCode: String, optionCode: String, groupId: String?
    ) = launchRequest({
        // All eight arguments go to the repository in the order they arrive, and its event,
        // possibly null, goes to unlockCompleteResult.
        unlockCompleteResult.value = chatRepository.unlockComplete(
            requestId, operationId, businessCode, aiId, resourceId, methodCode, optionCode, groupId
        )
    }, onFail)
}
