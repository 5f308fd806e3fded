/*
 * Uploads images and publishes moment posts, reporting each outcome through LiveData the screen
 * observes. uploadImage tags every result or error with the caller's key, so several uploads
 * sharing one pair of fields can be matched back to their slots; the returned remote URL is what
 * publishMoment takes as imageUrl.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MessageRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository
import java.io.File

class PostUpdateViewModel : BaseViewModel() {

    /**
     * Both repositories are created only when first used.
     */
    private val systemRepository by lazy { SystemRepository() }
    private val messageRepository by lazy { MessageRepository() }

    // 成功结果：Pair(key, remoteUrl)
    val uploadImageResult = MutableLiveData<Pair<String, String>>()
    // 失败结果：Pair(key, errorMessage)
    val uploadImageError = MutableLiveData<Pair<String, String>>()

    val publishResult = MutableLiveData<Boolean>()
    val publishError = MutableLiveData<String>()

    /**
     * key is echoed unchanged into whichever field fires; a later upload with the same key
     * overwrites the earlier value.
     */
    fun uploadImage(key: String, file: File) {
        launchRequestNoLoading(
            block = {
                val remoteUrl = systemRepository.uploadImage(file)
                uploadImageResult.value = key to remoteUrl
            },
            onError = { errMsg ->
                uploadImageError.value = key to errMsg
            }
        )
    }

    fun publishMoment(
        content: String,
        imageUrl: String?,
        operationId: String,
        resourceId: String
    ) {
        // publishResult receives the repository's Boolean as is, so a false result arrives there,
        // not in publishError.
        launchRequestNoLoading(
            block = {
                publishResult.value = messageRepository.createMomentPost(
                    content = content,
                    operationId = operationId,
                    resourceId = resourceId,
                    imageUrl = imageUrl
                )
            },
            onError = { errMsg ->
                publishError.value = errMsg
            }
        )
    }
}
