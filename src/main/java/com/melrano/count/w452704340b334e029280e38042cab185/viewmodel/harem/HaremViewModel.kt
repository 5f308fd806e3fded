package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5UnlockCompleteRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5UnlockQueryRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.V5UnlockRepository
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.V5UnlockHost

/** The harem's view model; so far the V5 unlock that V5UnlockManager runs through it. */
class HaremViewModel : BaseViewModel(), V5UnlockHost {
    private val unlockRepository by lazy { V5UnlockRepository() }
    private val onFail: (String) -> Unit = { errorState.value = it }

    override val unlockQueryResult = MutableLiveData<V5UnlockEvent?>()
    override val unlockCompleteResult = MutableLiveData<V5UnlockCompleteEvent?>()

    override fun unlockQuery(requestId: String?, businessCode: String, aiId: Int?, resourceId: String?) =
        launchRequestNoLoading({
            val data = unlockRepository.unlockQuery(V5UnlockQueryRequest(requestId, businessCode, aiId, resourceId))
            unlockQueryResult.value = V5UnlockEvent(requestId, businessCode, data)
        }, onFail)

    override fun unlockComplete(
        requestId: String?, operationId: String, businessCode: String, aiId: Int?, resourceId: String?,
        methodCode: String, optionCode: String, groupId: String?
    ) = launchRequestNoLoading({
        val data = unlockRepository.unlockComplete(
            V5UnlockCompleteRequest(requestId, operationId, businessCode, aiId, resourceId, methodCode, optionCode, groupId)
        )
        unlockCompleteResult.value = V5UnlockCompleteEvent(requestId, businessCode, data)
    }, onFail)
}
