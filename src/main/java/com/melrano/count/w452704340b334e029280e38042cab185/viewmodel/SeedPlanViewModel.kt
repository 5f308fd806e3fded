/*
 * Backs the seed plan screen: each public method starts one request through launchRequest, stores
 * the repository's result in its own MutableLiveData field, and sends failures to errorState. The
 * screen observes these fields instead of getting return values, so the calls are independent and
 * can be made in any order. Image upload is the only multi-step path: each file is checked, typed
 * and given a credential from CpaRepository, then uploaded with QiniuUploader, and the URLs are
 * published together.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.QiniuUploader
import com.melrano.count.app.data.model.remote.seed.SeedClaimResultData
import com.melrano.count.app.data.model.remote.seed.SeedHomeData
import com.melrano.count.app.data.model.remote.seed.SeedMineData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.BannerConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.CpaRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SeedRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository
import java.io.File

/**
 * 播种计划页业务聚合 ViewModel。
 *
 * 收口播种计划页面需要的用户信息、轮播、首页、记录、申领与七牛上传能力。
 */
class SeedPlanViewModel : BaseViewModel() {

    /**
     * Repositories are built lazily on first use, so CpaRepository, for example, is only created
     * once images are uploaded.
     */
    private val seedRepository by lazy { SeedRepository() }
    private val cpaRepository by lazy { CpaRepository() }
    private val userRepository by lazy { UserRepository() }
    private val systemRepository by lazy { SystemRepository() }

    /**
     * 用户信息结果。
     */
    val userInfoResult = MutableLiveData<UserInfoData>()

    /**
     * 播种计划首页结果。
     */
    val seedHomeResult = MutableLiveData<SeedHomeData>()

    /**
     * 轮播列表结果。
     */
    val bannerListResult = MutableLiveData<List<BannerConfigData>>()

    /**
     * 我的播种记录结果。
     */
    val seedMineResult = MutableLiveData<SeedMineData>()

    /**
     * 图片上传结果。
     */
    val uploadImagesResult = MutableLiveData<List<String>>()

    /**
     * 播种申领结果。
     */
    val seedClaimResult = MutableLiveData<SeedClaimResultData>()

    /**
     * 查询当前登录用户信息。
     */
    fun findUserInfo() {
        launchRequest(
            {
                // Assigning value rather than calling postValue requires this block to run on the
                // main thread, and the same holds for every other result assignment here.
                userInfoResult.value = userRepository.findUserInfo()
            },
            { errorState.value = it }
        )
    }

    /**
     * 查询轮播图列表。
     *
     * @param bannerPosition 轮播图位置标识。
     */
    fun bannerList(bannerPosition: String?) {
        launchRequest(
            {
                bannerListResult.value = systemRepository.bannerList(bannerPosition)
            },
            { errorState.value = it }
        )
    }

    /**
     * 加载播种计划首页信息。
     */
    fun seedHome() {
        launchRequest(
            {
                seedHomeResult.value = seedRepository.seedHome()
            },
            { errorState.value = it }
        )
    }

    /**
     * 查询当前用户播种记录。
     */
    fun seedSubmissionMine() {
        launchRequest(
            {
                seedMineResult.value = seedRepository.seedSubmissionMine()
            },
            { errorState.value = it }
        )
    }

    /**
     * 发起播种申领。
     *
     * @param submissionId 播种记录ID。
     */
    fun seedClaim(submissionId: Long) {
        launchRequest(
            {
                // Each claim replaces any earlier claim result, so observers see only the latest
                // submission's outcome.
                seedClaimResult.value = seedRepository.seedClaim(submissionId)
            },
            { errorState.value = it }
        )
    }

    /**
     * 上传播种图片。
     *
     * @param files 待上传的图片文件列表。
     */
    fun uploadSeedImages(files: List<File>) {
        launchRequest(
            {
                // Files are handled one at a time in list order, so the returned URLs line up with
                // the input files. An empty list publishes an empty list without any request. An
                // exception for any file stops the map, so no partial URL list is published.
                val imageUrls = files.map { file ->
                    QiniuUploader.checkFileSize(file)
                    val contentType = QiniuUploader.resolveContentType(file)
                    // A credential is requested per file, passing its content type and byte
                    // length, and it is used only for that file's upload.
                    val credential = cpaRepository.issueCredential(TASK_CODE_SEED, contentType, file.length())
                    QiniuUploader.upload(file, credential)
                }
                uploadImagesResult.value = imageUrls
            },
            { errorState.value = it }
        )
    }

    /**
     * 常量集合。
     */
    companion object {

        /**
         * 播种计划的 CPA 任务编码。
         */
        private const val TASK_CODE_SEED = "SEED_PLAN"
    }
}
