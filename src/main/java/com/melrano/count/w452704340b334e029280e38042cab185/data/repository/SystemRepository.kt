/*
 * Wraps the system endpoints through requestIO, handleResult and checkResponse. Three of them also
 * store their result in AppDataManager, so other code can read the latest configs without calling
 * again. The version check reads the installed version code from the package manager before
 * asking, and the image upload builds a multipart part from a file.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CloseVersionUpdateRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.PhotoTogetherGenerateRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SubmitFeedbackRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SystemApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.VersionUpdateRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.SystemUpdataData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.AllConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.UnlockConfigGetAllData

/** System settings; what the app keeps of them goes to AppDataManager. */
class SystemRepository : BaseRepository() {
    private val apiService by lazy { RetrofitConfig.createService(SystemApiService::class.java) }

    /**
     * The store runs in also, after checkResponse has returned, so nothing is cached when the
     * chain does not return a value.
     */
    suspend fun getAllConfiguration(): AllConfigData =
        checkResponse(handleResult(requestIO { apiService.getAllConfiguration() }))
            .also { AppDataManager.setAllConfig(it) }

    suspend fun openApp(): String = checkResponse(handleResult(requestIO { apiService.openApp() }))

    /**
     * This replaces the whole unlock-config list in AppDataManager rather than merging, so an
     * empty list from the server empties it.
     */
    suspend fun unlockConfigGetAll(): List<UnlockConfigGetAllData> =
        checkResponse(handleResult(requestIO { apiService.unlockConfigGetAll() }))
            .also { AppDataManager.unlockConfigs = it }

    suspend fun getAiIntimacy(): IntimacyConfigData =
        checkResponse(handleResult(requestIO { apiService.getAiIntimacy() }))
            .also { AppDataManager.intimacyConfigData = it }

    /** Asks whether a version newer than this one exists for the app's channel. */
    suspend fun versionUpdate(): SystemUpdataData {
        // PackageInfo.versionCode is deprecated in newer Android versions, hence the suppression;
        // it yields an Int rather than the long version code.
        @Suppress("DEPRECATION")
        val code = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionCode
        // App.channel goes with the code, so the answer can differ by the build's channel.
        return checkResponse(handleResult(requestIO { apiService.versionUpdate(VersionUpdateRequest(code, App.channel)) }))
    }

    suspend fun closeVersionUpdate(subChannelId: String): Boolean = checkResponse(
        handleResult(requestIO { apiService.closeVersionUpdate(CloseVersionUpdateRequest(subChannelId)) })
    )

    suspend fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String): Boolean =
        checkResponse(handleResult(requestIO {
            apiService.submitUserFeedback(SubmitFeedbackRequest(aiTask, interactiveScene, chatCelebrity))
        }))

    /**
     * bannerPosition is passed straight to the service and may be null.
     */
    suspend fun bannerList(bannerPosition: String?) = checkResponse(handleResult(requestIO { apiService.bannerList(bannerPosition) }))

    /** Uploads an image file (content/upload/image) and answers its address. */
    suspend fun uploadImage(file: java.io.File): String = checkResponse(handleResult(requestIO {
        val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), file)
        // The form field is named file and carries the file's own name as its filename.
        apiService.uploadImage(okhttp3.MultipartBody.Part.createFormData("file", file.name, body))
    }))

    /**
     * The role ids are sent as one list, and an empty list is not rejected here.
     */
    suspend fun photoTogetherGenerate(roleIds: List<Int>) =
        checkResponse(handleResult(requestIO { apiService.photoTogetherGenerate(PhotoTogetherGenerateRequest(roleIds)) }))

    suspend fun photoTogetherRoles() = checkResponse(handleResult(requestIO { apiService.photoTogetherRoles() }))
}
