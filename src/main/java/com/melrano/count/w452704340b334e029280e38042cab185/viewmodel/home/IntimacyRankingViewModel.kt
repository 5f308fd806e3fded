/*
 * Extends HomeViewModel, so it inherits the card paging, click stats and intimacy-by-ad calls, and
 * it uses the inherited homeRepository for the ranking, user detail and nickname update. Its own
 * SceneRepository and ChatRepository serve the AI config, the intimacy add and the AI list. Every
 * failure goes through the inherited onFail into errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AiIntimacyAddData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking.IntimacyRankingData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SceneRepository

/** An AI's intimacy ranking: the AI, the ranking, the user's name, intimacy by ad and the AIs to pick from. */
class IntimacyRankingViewModel : HomeViewModel() {
    private val sceneRepository by lazy { SceneRepository() }
    private val chatRepository by lazy { ChatRepository() }

    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val rankingResult = MutableLiveData<IntimacyRankingData>()
    val userInfoDetailResult = MutableLiveData<UserInfoDetailData>()
    val userInfoUpdateResult = MutableLiveData<Boolean>()
    val aiIntimacyAddResult = MutableLiveData<AiIntimacyAddData>()
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()

    /**
     * ranking and aiIntimacyAdd take an aiAdConfigId too, so a screen holding one id can load the
     * AI, its ranking and add intimacy with it.
     */
    fun getAiAdConfig(aiAdConfigId: String) =
        launchRequestNoLoading({ getAiAdConfigResult.value = chatRepository.getAiAdConfig(aiAdConfigId) }, onFail)

    fun ranking(aiAdConfigId: String, gender: Int) =
        launchRequestNoLoading({ rankingResult.value = homeRepository.ranking(aiAdConfigId, gender) }, onFail)

    fun userInfoDetail() = launchRequestNoLoading({ userInfoDetailResult.value = homeRepository.userInfoDetail() }, onFail)

    /**
     * nickname may be null and is passed as is; only the Boolean reply is posted.
     */
    fun userInfoUpdate(nickname: String?) =
        launchRequestNoLoading({ userInfoUpdateResult.value = homeRepository.userInfoUpdate(nickname) }, onFail)

    /**
     * unlockMode is forwarded unchanged; the view model does not choose it.
     */
    fun aiIntimacyAdd(aiAdConfigId: String, unlockMode: String) =
        launchRequestNoLoading({ aiIntimacyAddResult.value = chatRepository.aiIntimacyAdd(aiAdConfigId, unlockMode) }, onFail)

    /**
     * Unlike HaremViewModel's intimacyList, gender is non-null here and the result field takes a
     * non-null list.
     */
    fun intimacyList(celebrity: String, gender: Int) =
        launchRequestNoLoading({ intimacyListResult.value = sceneRepository.intimacyList(celebrity, gender) }, onFail)
}
