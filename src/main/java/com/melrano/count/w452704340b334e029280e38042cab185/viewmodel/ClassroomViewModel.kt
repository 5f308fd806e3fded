/*
 * Loads the video classroom's banners, categories, video lists and single video details through
 * two repositories and posts each answer to its own LiveData. The banner request uses
 * launchRequestNoLoading and the other three use launchRequest; every failure message goes to
 * errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity.ClassroomCategoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity.ClassroomVideoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity.ClassroomVideoDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.BannerConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ClassroomRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository

/** The video classroom: its banners, categories, videos and the video to play. */
class ClassroomViewModel : BaseViewModel() {
    /**
     * Both repositories are created on first use, so systemRepository is only built once banners
     * are requested.
     */
    private val classroomRepository by lazy { ClassroomRepository() }
    private val systemRepository by lazy { SystemRepository() }

    val bannerListResult = MutableLiveData<List<BannerConfigData>>()
    val categoryListResult = MutableLiveData<List<ClassroomCategoryData>>()
    val videoListResult = MutableLiveData<List<ClassroomVideoData>>()
    val videoDetailResult = MutableLiveData<ClassroomVideoDetailData>()

    /**
     * Shared by all four requests, so failures of different calls overwrite one another in the
     * same errorState value.
     */
    private val onError: (String) -> Unit = { errorState.value = it }

    /**
     * bannerPosition is passed on as given, null included.
     */
    fun bannerList(bannerPosition: String?) =
        launchRequestNoLoading({ bannerListResult.value = systemRepository.bannerList(bannerPosition) }, onError)

    fun categoryList() = launchRequest({ categoryListResult.value = classroomRepository.categoryList() }, onError)

    /**
     * categoryId may be null and is passed on unchanged.
     */
    fun videoList(categoryId: Long?) =
        launchRequest({ videoListResult.value = classroomRepository.videoList(categoryId) }, onError)

    /**
     * The last answer to arrive replaces the previous detail, whichever request it came from.
     */
    fun videoDetail(id: Long) = launchRequest({ videoDetailResult.value = classroomRepository.videoDetail(id) }, onError)
}
