/*
 * Backs the create screens with requests that each run through launchRequestNoLoading and write
 * their result to a LiveData of their own. Most failures go to errorState. Scene creation and role
 * selection report to multiSceneCreateError and storySelectRolesError instead, so a screen can
 * react to those two separately.
 */
package com.melrano.count.app.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.square.StoryDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5StoryRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneCreateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.StoryEnterData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.MyRoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.HaremRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.HomeRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SceneRepository

/** The create tab (the roles the user created), creating a multi-role scene and starting a story. */
class CreateViewModel : BaseViewModel() {
    /**
     * Created lazily; storyEnter and behaviorAdd instead build a new repository on each call.
     */
    private val homeRepository by lazy { HomeRepository() }
    private val sceneRepository by lazy { SceneRepository() }

    /**
     * Nullable so that a null list from the repository can be posted as it is.
     */
    val myRoleListResult = MutableLiveData<List<MyRoleListData>?>()
    val intimacyListResult = MutableLiveData<MutableList<AIDetailsData>>()
    val multiSceneCreateResult = MutableLiveData<MultiSceneCreateData>()
    val multiSceneCreateError = MutableLiveData<String>()
    val storyDetailResult = MutableLiveData<StoryDetailData>()
    /**
     * Carries the repository's Boolean answer, which may be null.
     */
    val storySelectRolesResult = MutableLiveData<Boolean?>()
    val storySelectRolesError = MutableLiveData<String>()
    val storyEnterResult = MutableLiveData<StoryEnterData>()

    fun getMyRoleList() =
        launchRequestNoLoading({ myRoleListResult.value = homeRepository.myRoleList() }, { errorState.value = it })

    fun intimacyList(celebrity: String, gender: Int?) = launchRequestNoLoading(
        { intimacyListResult.value = sceneRepository.intimacyList(celebrity, gender).toMutableList() }, { errorState.value = it }
    )

    fun multiSceneCreate(description: String, aiIds: List<Int?>, operationId: String, resourceId: String?) = launchRequestNoLoading(
        { multiSceneCreateResult.value = sceneRepository.multiSceneCreate(description, aiIds, operationId, resourceId) },
        { multiSceneCreateError.value = it }
    )

    fun storyDetail(storyId: String) =
        launchRequestNoLoading({ storyDetailResult.value = sceneRepository.storyDetail(storyId) }, { errorState.value = it })

    /** [resourceId] is the story the unlock was for; the request names the story by [dbId]. */
    fun storySelectRoles(operationId: String, resourceId: String, dbId: Long, roles: List<V5StoryRoleBinding>, entryScene: String) =
        launchRequestNoLoading(
            { storySelectRolesResult.value = sceneRepository.storySelectRoles(dbId.toString(), roles, operationId) },
            { storySelectRolesError.value = it }
        )

    fun storyEnter(storyId: String) =
        launchRequestNoLoading({ storyEnterResult.value = HaremRepository().storyEnter(storyId) }, { errorState.value = it })

    fun behaviorAdd(
        behaviorValue: String, behaviorModule: String, behaviorType: String, pageName: String,
        behaviorDesc: String, behaviorName: String, name: String, referer: String, extend: String
    ) = launchRequestNoLoading({
        // The trailing empty lambda is the error handler, so a failure here is silent.
        BehaviorRepository().behaviorAdd(behaviorValue, behaviorModule, behaviorType, pageName, behaviorDesc, behaviorName, name, referer, extend)
    }) {}
}
