/*
 * Feeds the square screen from two repositories: the popularity strip comes from the
 * homeRepository inherited from HomeViewModel, and the scene list and the stories come from this
 * class's own SceneRepository. Each request runs through launchRequestNoLoading, writes its answer
 * to its own LiveData and hands a failure to the inherited onFail.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.scene.SceneListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.PlazaPopularityData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.StoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SceneRepository
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home.HomeViewModel

/** The square: the top-recommend strip, the featured banner (HomeViewModel's page), the scenes and the stories. */
class SquareViewModel : HomeViewModel() {
    private val sceneRepository by lazy { SceneRepository() }

    val plazaPopularityResult = MutableLiveData<List<PlazaPopularityData>>()
    val sceneListResult = MutableLiveData<SceneListData>()
    val storyListResult = MutableLiveData<List<StoryData>>()

    fun plazaPopularity() = launchRequestNoLoading({ plazaPopularityResult.value = homeRepository.plazaPopularity() }, onFail)

    /**
     * current and size pick the page, and sceneType and gender filter it; each call replaces
     * sceneListResult's value with that one page rather than adding to the pages before it.
     */
    fun aiSceneList(current: Int, size: Int, sceneType: String, gender: Int) = launchRequestNoLoading(
        { sceneListResult.value = sceneRepository.aiSceneList(current, size, sceneType, gender) }, onFail
    )

    /**
     * storyList is always called with null, so this view model never passes it any other argument.
     */
    fun storyList() = launchRequestNoLoading({ storyListResult.value = sceneRepository.storyList(null) }, onFail)
}
