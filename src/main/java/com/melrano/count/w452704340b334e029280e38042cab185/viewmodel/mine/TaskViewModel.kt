/*
 * Drives the task page from MineRepository (home, sign-in, referral ad) and from a
 * NewTaskRepository built per call (ad task list and completion). Every call goes through request,
 * which uses launchRequest and sends failures to errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.task.NewTaskData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.TaskHomeData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MineRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.NewTaskRepository

/** The task page: sign in, the referral reward ad, the ad tasks. */
class TaskViewModel : BaseViewModel() {
    private val repository by lazy { MineRepository() }
    val taskHomeResult = MutableLiveData<TaskHomeData>()
    val signInResult = MutableLiveData<Boolean>()
    val referralResult = MutableLiveData<Boolean>()
    val newTaskResult = MutableLiveData<NewTaskData>()

    private fun request(block: suspend () -> Unit) = launchRequest(block) { errorState.value = it }

    fun taskHome() = request { taskHomeResult.value = repository.taskHome() }
    fun signIn() = request { signInResult.value = repository.signIn() }
    /**
     * eventId goes to the server unchanged, and only the Boolean reply is posted.
     */
    fun referralAdCompletion(eventId: String) = request { referralResult.value = repository.referralAdCompletion(eventId) }
    fun newTask() = request { newTaskResult.value = NewTaskRepository().newTask() }
    /**
     * After an ad completion the task list is fetched again and posted to newTaskResult, so the
     * page shows the updated tasks. The completion call's own reply is not kept. If the completion
     * throws, the reload is skipped.
     */
    fun adCompletion(eventId: String) = request {
        NewTaskRepository().adCompletion(eventId)
        newTaskResult.value = NewTaskRepository().newTask()
    }
}
