/*
 * Request body of three strings, sent as JSON by SystemApiService.submitUserFeedback.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class SubmitFeedbackRequest(
    val aiTask: String,
    val interactiveScene: String,
    val chatCelebrity: String
)
