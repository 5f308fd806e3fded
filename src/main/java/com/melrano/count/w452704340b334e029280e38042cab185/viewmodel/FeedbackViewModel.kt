/*
 * Sends one feedback submission through SystemRepository inside launchRequest. It publishes the
 * returned Boolean to submitUserFeedbackResult, or the error message to errorState on failure.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository

/**
 * 反馈 ViewModel
 *
 * 处理意见反馈业务逻辑：
 * - 提交反馈信息到服务器
 *
 */
class FeedbackViewModel : BaseViewModel() {

    private val systemRepository by lazy { SystemRepository() }

    /** 提交反馈结果 */
    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    /**
     * 提交反馈
     */
    fun submitUserFeedback(
        aiTask: String,
        interactiveScene: String,
        chatCelebrity: String,
    ) {
        // A failure sets only errorState, so submitUserFeedbackResult keeps any earlier value and
        // observers must watch both to learn the outcome.
        launchRequest(
            block = {
                submitUserFeedbackResult.value = systemRepository.submitUserFeedback(
                    aiTask, interactiveScene, chatCelebrity
                )
            },
            onError = { errorMessage ->
                errorState.value = errorMessage
            },
        )
    }

}
