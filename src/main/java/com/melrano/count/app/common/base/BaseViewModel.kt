/*
 * Base class for the app's view models: requests run in viewModelScope, which is cancelled when
 * the view model is cleared, and report through LiveData. launchRequest sets loadingState to
 * Loading, then to Success or Error. Both launch functions send any Exception to fail, which logs
 * it, posts an ApiException to apiException and then calls onError with a message.
 */
package com.melrano.count.app.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrano.count.app.data.exception.ApiException
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.LoadingState
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    val errorState = MutableLiveData<String>()
    val loadingState = MutableLiveData<LoadingState>()
    val apiException = MutableLiveData<ApiException>()

    /** Runs a request on the main scope with the loading state; a failure goes to onError. */
    fun launchRequest(block: suspend () -> Unit, onError: (String) -> Unit) {
        // This is set synchronously with setValue, so launchRequest must be called on the main
        // thread.
        loadingState.value = LoadingState.Loading
        viewModelScope.launch {
            try {
                block()
                loadingState.value = LoadingState.Success
            } catch (e: Exception) {
                fail(e, onError)
                loadingState.value = LoadingState.Error
            }
        }
    }

    /** The same request without the loading state. */
    fun launchRequestNoLoading(block: suspend () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                fail(e, onError)
            }
        }
    }

    private fun fail(e: Exception, onError: (String) -> Unit) {
        LogUtil.e("BaseViewModel", "request failed: ${e.message}", e)
        // apiException is set before onError runs, so both paths see the same failure.
        if (e is ApiException) apiException.value = e
        // A null message falls back to the exception's simple class name, e.g. "IOException".
        onError(e.message ?: e.javaClass.simpleName)
    }

    companion object {
        /** Errors the app answers the same way on every screen: 609, coins short, with the coin-short guide. */
        fun isGloballyHandledError(code: Int): Boolean = code == 609
    }
}
