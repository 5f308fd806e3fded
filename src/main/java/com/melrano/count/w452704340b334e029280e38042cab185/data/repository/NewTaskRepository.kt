/*
 * Fetches the new-user task data and reports a finished ad by event id. Each call goes through
 * requestIO, handleResult and checkResponse and returns NewTaskData or a Boolean respectively.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.AdCompletionRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.NewTaskApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.task.NewTaskData

class NewTaskRepository : BaseRepository() {
    private val apiService by lazy { RetrofitConfig.createService(NewTaskApiService::class.java) }

    suspend fun newTask(): NewTaskData = checkResponse(handleResult(requestIO { apiService.newTask() }))

    /**
     * Unlike MineRepository.referralAdCompletion, this sends the event id as a typed
     * AdCompletionRequest to NewTaskApiService.
     */
    suspend fun adCompletion(eventId: String): Boolean =
        checkResponse(handleResult(requestIO { apiService.adCompletion(AdCompletionRequest(eventId)) }))
}
