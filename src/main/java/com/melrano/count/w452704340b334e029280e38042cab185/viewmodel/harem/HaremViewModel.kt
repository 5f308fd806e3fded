package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.V5UnlockHost

/** The harem's view model; V5UnlockManager runs every V5 unlock through it. */
class HaremViewModel : BaseViewModel(), V5UnlockHost {
    private val chatRepository by lazy { ChatRepository() }

    override val unlockQueryResult = MutableLiveData<V5UnlockEvent?>()
    override val unlockCompleteResult = MutableLiveData<V5UnlockCompleteEvent?>()

    override fun unlockQuery(requestId: String?, businessCode: String, aiId: Int?, resourceId: String?) =
        launchRequest({
            unlockQueryResult.value = chatRepository.unlockQuery(
                mapOf("requestId" to requestId, "businessCode" to businessCode, "aiId" to aiId, "resourceId" to resourceId)
            )
        }, { errorState.value = it })

    override fun unlockComplete(
        requestId: String?, operationId: String, businessCode: String, aiId: Int?, resourceId: String?,
        methodCode: String, optionCode: String, groupId: String?
    ) = launchRequest({
        unlockCompleteResult.value = chatRepository.unlockComplete(
            mapOf(
                "requestId" to requestId, "operationId" to operationId, "businessCode" to businessCode, "aiId" to aiId,
                "resourceId" to resourceId, "methodCode" to methodCode, "optionCode" to optionCode, "groupId" to groupId,
            )
        )
    }, { errorState.value = it })
}
