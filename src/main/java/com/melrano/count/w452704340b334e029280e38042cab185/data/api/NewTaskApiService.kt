/*
 * Two POST endpoints. newTask reads the new user's task state. adCompletion reports a finished
 * reward ad by its event id and answers with a Boolean. AdCompletionRequest, the body of the
 * second call, is declared after the interface.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.task.NewTaskData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The new user's tasks on the main screen, and the reward ads watched for them. */
interface NewTaskApiService {
    @POST("task/newTask")
    suspend fun newTask(): Response<BaseResponse<NewTaskData>>

    @POST("task/adCompletion")
    suspend fun adCompletion(@Body body: AdCompletionRequest): Response<BaseResponse<Boolean>>
}

/**
 * The event id must be the one the finished ad belongs to.
 */
data class AdCompletionRequest(val eventId: String)
