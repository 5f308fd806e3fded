/*
 * Saves the persona mask for one role by sending the role id, description, preference, operation
 * id and resource id to ChatRepository as a single map. The server's Boolean reply is then posted
 * to personaMaskSaveResult.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository

/** Saves the persona the user plays in a role's chat. */
class PersonaSettingViewModel : BaseViewModel() {
    private val repository by lazy { ChatRepository() }
    val personaMaskSaveResult = MutableLiveData<Boolean>()

    /**
     * The error handler is empty, so a failed save posts nothing and never reaches errorState.
     * Observers of personaMaskSaveResult see only replies that came back.
     */
    fun personaMaskSave(roleId: Long, description: String, preference: String, operationId: String, resourceId: String) =
        launchRequestNoLoading({
            personaMaskSaveResult.value = repository.personaMaskSave(
                mapOf(
                    "roleId" to roleId, "description" to description, "preference" to preference,
                    "operationId" to operationId, "resourceId" to resourceId,
                )
            )
        }, {})
}
