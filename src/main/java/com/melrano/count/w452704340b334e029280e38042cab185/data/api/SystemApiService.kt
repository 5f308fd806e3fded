/*
 * Declares the Retrofit endpoints for app open and close, system info and configuration, VIP,
 * banners, gifts, feedback, error logs, intimacy, unlock settings, version updates, image uploads
 * and group photos. Each suspend method sends one HTTP request and wraps the decoded reply in a
 * BaseResponse envelope holding that endpoint's payload type. Every method returns
 * retrofit2.Response, so a non-2xx status does not throw; callers must check isSuccessful and
 * handle a null body, while network failures still throw from the suspend call. The methods share
 * no state and need no order of calls among themselves.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.SystemUpdataData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.OpenVIPData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.VIPConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.PhotoTogetherGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.PhotoTogetherRoleData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.PhotoTogetherTemplateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.PhotoTogetherUploadData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.AllConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.BannerConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.SystemInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.UnlockConfigGetAllData

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. The paths have no leading slash, so each one
 * resolves relative to the base URL's path instead of replacing it.
 */
interface SystemApiService {

    @POST("system/openApp")
    suspend fun openApp(): Response<BaseResponse<String>>

    @POST("system/loadingInitialSystemInfo")
    suspend fun loadingInitialSystemInfo(@Body request: LoadingInitialSystemInfoRequest): Response<BaseResponse<SystemInfoData>>

    @POST("system/getAllConfiguration")
    suspend fun getAllConfiguration(): Response<BaseResponse<AllConfigData>>

    @POST("content/aiVip/add")
    suspend fun aiVipAdd(@Body request: VipAddRequest): Response<BaseResponse<OpenVIPData>>

    @POST("content/aiVip/gradeList")
    suspend fun aiVipGradeList(): Response<BaseResponse<VIPConfigData>>

    @GET("content/banner/list")
    suspend fun bannerList(
        @Query("bannerPosition") bannerPosition: String? = null
    ): Response<BaseResponse<List<BannerConfigData>>>

    /**
     * A GET with no parameters whose payload is a single GiftConfigData object, not a list like
     * bannerList returns.
     */
    @GET("giftConfig/list")
    suspend fun giftConfigList(): Response<BaseResponse<GiftConfigData>>

    @POST("system/submitUserFeedback")
    suspend fun submitUserFeedback(@Body request: SubmitFeedbackRequest): Response<BaseResponse<Boolean>>

    @POST("system/uploadUserErrorLogs")
    suspend fun uploadUserErrorLogs(@Body request: UploadErrorLogsRequest): Response<BaseResponse<String>>

    @POST("content/aiIntimacy/getAiIntimacy")
    suspend fun getAiIntimacy(): Response<BaseResponse<IntimacyConfigData>>

    @POST("system/closeApp")
    suspend fun closeApp(@Body request: CloseAppRequest): Response<BaseResponse<String>>

    @POST("content/unlock/config/getAll")
    suspend fun unlockConfigGetAll(): Response<BaseResponse<List<UnlockConfigGetAllData>>>

    @POST("system/closeVersionUpdate")
    suspend fun closeVersionUpdate(@Body request: CloseVersionUpdateRequest): Response<BaseResponse<Boolean>>

    @POST("system/versionUpdate")
    suspend fun versionUpdate(@Body request: VersionUpdateRequest): Response<BaseResponse<SystemUpdataData>>

    @Multipart
    @POST("content/upload/image")
    suspend fun uploadImage(@Part file: MultipartBody.Part): Response<BaseResponse<String>>

    /**
     * 校验图片是否已上传到服务端。
     */
    @POST("content/upload/image/check")
    suspend fun checkUploadedImage(@Body request: UploadImageCheckRequest): Response<BaseResponse<Boolean>>

    /**
     * 标签点击上报接口
     * POST /content/tag/reportClick
     */
    @POST("content/tag/reportClick")
    suspend fun tagReportClick(@Body request: TagReportClickRequest): Response<BaseResponse<Boolean>>

    /**
     * 多人照片生成
     * POST /ai/photo-together/generate
     */
    @POST("ai/photo-together/generate")
    suspend fun photoTogetherGenerate(@Body request: PhotoTogetherGenerateRequest): Response<BaseResponse<PhotoTogetherGenerateData>>

    /**
     * 多人照片上传
     * POST /ai/photo-together/upload
     */
    @Multipart
    @POST("ai/photo-together/upload")
    suspend fun uploadPhotoTogetherImage(@Part file: MultipartBody.Part): Response<BaseResponse<PhotoTogetherUploadData>>

    /**
     * 多人照片角色列表
     * GET /ai/photo-together/roles
     */
    @GET("ai/photo-together/roles")
    suspend fun photoTogetherRoles(): Response<BaseResponse<List<PhotoTogetherRoleData>>>

    /**
     * 多人照片模板列表
     * GET /ai/photo-together/templates
     */
    @GET("ai/photo-together/templates")
    suspend fun photoTogetherTemplates(@Query("templateType") templateType: String?): Response<BaseResponse<List<PhotoTogetherTemplateData>>>

}
