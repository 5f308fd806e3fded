/*
 * Contract for a host that runs the V5 unlock flow. unlockQuery and unlockComplete only start
 * requests, and their results arrive later through the LiveData fields rather than as return
 * values. Failures come separately, as a message in errorState or as an ApiException.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock

import androidx.lifecycle.LiveData
import com.melrano.count.app.data.exception.ApiException
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent

/**
 * 统一解锁宿主契约（V5）。
 */
interface V5UnlockHost {
    val unlockQueryResult: LiveData<V5UnlockEvent?>
    val unlockCompleteResult: LiveData<V5UnlockCompleteEvent?>
    val errorState: LiveData<String>
    val apiException: LiveData<ApiException>

    fun unlockQuery(
        requestId: String?,
        businessCode: String,
        aiId: Int?,
        resourceId: String?
    )

    fun unlockComplete(
        requestId: String?,
        operationId: String,
        businessCode: String,
        aiId: Int?,
        resourceId: String?,
        methodCode: String,
        optionCode: String,
        groupId: String?
    )
}
