/*
 * An open base view model over SplashViewModel. It pages AI ad-config cards from HomeRepository
 * into contentAiAdConfigPageResult, records card clicks, and posts intimacy boosts obtained by ad.
 * IntimacyRankingViewModel reuses homeRepository and onFail, which is why both are protected.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.AIConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.HomeRepository
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.SplashViewModel

/** The ranking grid: pages of role cards and the cards' clicks; tracking as at the start; the role centre's intimacy by ad. */
open class HomeViewModel : SplashViewModel() {
    protected val homeRepository by lazy { HomeRepository() }
    protected val onFail: (String) -> Unit = { errorState.value = it }

    val contentAiAdConfigPageResult = MutableLiveData<AIConfigData>()

    /**
     * current and size choose the page, and gender and type go to HomeRepository unchanged. Each
     * reply replaces the previous page in the LiveData.
     */
    fun contentAiAdConfigPage(current: Int, size: Int, gender: Int, type: String) = launchRequestNoLoading(
        { contentAiAdConfigPageResult.value = homeRepository.contentAiAdConfigPage(current, size, gender, type) }, onFail
    )

    /**
     * The click stat reply is dropped; only failures surface, through errorState.
     */
    fun contentAiAdClickStatAdd(aiAdConfigId: String, source: String) =
        launchRequestNoLoading({ homeRepository.contentAiAdClickStatAdd(aiAdConfigId, source) }, onFail)

    val intimacyBoostByAdResult = MutableLiveData<IntimacyBoostByAdData>()

    /**
     * A new ChatRepository is built on every call rather than kept lazily.
     */
    fun intimacyBoostByAd(aiId: String, adId: String) =
        launchRequestNoLoading({ intimacyBoostByAdResult.value = ChatRepository().intimacyBoostByAd(aiId, adId) }, onFail)
}
