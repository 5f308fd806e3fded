/*
 * Inherits SplashViewModel's start-up requests and LiveData, and adds the guide flow's calls:
 * hobby tags for a gender, the permission to create a custom role, that role's unlock and the
 * submit of the chosen preferences. Each call runs through launchRequestNoLoading, posts its
 * answer to a dedicated LiveData and reports failures through one shared handler that writes
 * errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuidePreferenceV5Data
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.CustomCreatePermissionData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ContentRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository

/** The guide pages: hobby tags by gender, the own-role unlock and the submit; the rest as at the start. */
class GuidanceViewModel : SplashViewModel() {
    /**
     * Separate instances from SplashViewModel's repositories, which are private there and
     * unreachable from this subclass.
     */
    private val contentRepository by lazy { ContentRepository() }
    private val userRepository by lazy { UserRepository() }

    val guideHobbyTagsByGenderResult = MutableLiveData<List<GuideHobbyTagV5Data>>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    val guideSubmitV5Result = MutableLiveData<GuidePreferenceV5Data>()

    /**
     * The parent's onError is private, so this class keeps its own with the same effect.
     */
    private val onError: (String) -> Unit = { errorState.value = it }

    fun guideHobbyTagsByGender(gender: Int) = launchRequestNoLoading(
        { guideHobbyTagsByGenderResult.value = contentRepository.guideHobbyTagsByGender(gender) }, onError
    )

    /**
     * No arguments: the answer for the current account goes to customCreatePermissionResult.
     */
    fun customCreatePermission() = launchRequestNoLoading(
        { customCreatePermissionResult.value = userRepository.customCreatePermission() }, onError
    )

    /**
     * The server's Boolean answer goes to customRoleUnlockResult; groupId is sent unchanged.
     */
    fun customRoleUnlock(groupId: String) = launchRequestNoLoading(
        { customRoleUnlockResult.value = userRepository.customRoleUnlock(groupId) }, onError
    )

    /**
     * tagIds may be null and is forwarded as it is, together with the other four values in this
     * order.
     */
    fun guideSubmitV5(gender: Int, tagIds: List<Long>?, character: String, hobby: String, source: Int) =
        launchRequestNoLoading(
            { guideSubmitV5Result.value = contentRepository.guideSubmitV5(gender, tagIds, character, hobby, source) },
            onError
        )
}
