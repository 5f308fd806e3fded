/*
 * Adds to SplashViewModel's start-up requests the main screen's calls: checking for a version
 * update and closing it, loading the new user's tasks, reporting an ad as completed and sending
 * user feedback. Every call goes through launchRequestNoLoading and posts to its own LiveData,
 * with one shared handler that writes errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.SystemUpdataData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.task.NewTaskData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.NewTaskRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository

/** The main screen: the version check, the new user's tasks and the feedback dialog; tracking as at the start. */
class MainViewModel : SplashViewModel() {
    private val systemRepository by lazy { SystemRepository() }
    private val newTaskRepository by lazy { NewTaskRepository() }

    val versionUpdateResult = MutableLiveData<SystemUpdataData>()
    val newTaskResult = MutableLiveData<NewTaskData>()
    val adCompletionResult = MutableLiveData<Boolean>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    private val onError: (String) -> Unit = { errorState.value = it }

    fun versionUpdate() = launchRequestNoLoading({ versionUpdateResult.value = systemRepository.versionUpdate() }, onError)

    /**
     * Nothing is posted on success, so only a failure becomes visible, through errorState.
     */
    fun closeVersionUpdate(subChannelId: String) =
        launchRequestNoLoading({ systemRepository.closeVersionUpdate(subChannelId) }, onError)

    fun newTask() = launchRequestNoLoading({ newTaskResult.value = newTaskRepository.newTask() }, onError)

    /**
     * Posts only the Boolean answer; newTaskResult is not refreshed by this call.
     */
    fun adCompletion(eventId: String) =
        launchRequestNoLoading({ adCompletionResult.value = newTaskRepository.adCompletion(eventId) }, onError)

    /**
     * The three strings are passed through in this order, and the Boolean answer goes to
     * submitUserFeedbackResult.
     */
    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) = launchRequestNoLoading(
        { submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity) },
        onError
    )
}
