/*
 * Runs one photo-together generation in GlobalScope so it outlives the screen that started it. The
 * outcome reaches observers through two shared LiveData values, and each run sets exactly one of
 * them.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.manager

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.data.exception.ApiException
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.PhotoTogetherGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Generates a photo together with roles, outliving the screen that started it; the screen showing it consumes the result. */
object PhotoTogetherTaskManager {
    class GenerateError(val code: Int, val message: String)

    val generateResult = MutableLiveData<PhotoTogetherGenerateData?>()
    val generateError = MutableLiveData<GenerateError?>()

    fun generate(roleIds: List<Int>) {
        /**
         * Both values are reset before the launch, so observers never see the previous run's
         * result or error.
         */
        generateResult.value = null
        generateError.value = null
        /**
         * Runs on the main dispatcher, which allows the LiveData to be set through value.
         */
        GlobalScope.launch(Dispatchers.Main) {
            try {
                generateResult.value = SystemRepository().photoTogetherGenerate(roleIds)
            } catch (e: ApiException) {
                generateError.value = GenerateError(e.code, e.msg.orEmpty())
            } catch (e: Exception) {
                // Any other failure is reported with code -1 and an empty message.
                generateError.value = GenerateError(-1, "")
            }
        }
    }
}
