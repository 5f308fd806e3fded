/*
 * Wraps the home tab endpoints as suspend calls. Each one packs its arguments into a request
 * object, sends it through requestIO, handleResult and checkResponse, and returns the checked
 * payload. Listing, ranking, search and the user's roles go to ContentApiService; click stats,
 * user info, messages and plaza popularity go to HomeApiService.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.AiAdConfigPageRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ClickStatRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ContentApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.HomeApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessagePageRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.RankingRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SearchQueryRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SearchSuggestRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.UserInfoUpdateRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig

/** The home tabs' requests. */
class HomeRepository : BaseRepository() {
    /**
     * Both services are built lazily on first use and kept for this instance.
     */
    private val content by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val home by lazy { RetrofitConfig.createService(HomeApiService::class.java) }

    /**
     * All four values go into AiAdConfigPageRequest unchanged. No bounds are checked here, so a
     * zero or negative value reaches the server as given.
     */
    suspend fun contentAiAdConfigPage(current: Int, size: Int, gender: Int, type: String) =
        checkResponse(handleResult(requestIO { content.contentAiAdConfigPage(AiAdConfigPageRequest(current, size, gender, type)) }))

    suspend fun ranking(aiAdConfigId: String, gender: Int) =
        checkResponse(handleResult(requestIO { content.ranking(RankingRequest(aiAdConfigId, gender)) }))

    suspend fun searchQuery(keyword: String, category: String) =
        checkResponse(handleResult(requestIO { content.searchQuery(SearchQueryRequest(keyword, category)) }))

    suspend fun searchSuggest(keyword: String) =
        checkResponse(handleResult(requestIO { content.searchSuggest(SearchSuggestRequest(keyword)) }))

    /**
     * This is the same endpoint as MineRepository.myRoleList, which reaches it through its call
     * helper instead.
     */
    suspend fun myRoleList() = checkResponse(handleResult(requestIO { content.myRoleList() }))

    suspend fun contentAiAdClickStatAdd(aiAdConfigId: String, source: String) =
        checkResponse(handleResult(requestIO { home.contentAiAdClickStatAdd(ClickStatRequest(aiAdConfigId, source)) }))

    suspend fun userInfoDetail() = checkResponse(handleResult(requestIO { home.userInfoDetail() }))

    /**
     * A null nickname is passed into UserInfoUpdateRequest as it is.
     */
    suspend fun userInfoUpdate(nickname: String?) =
        checkResponse(handleResult(requestIO { home.userInfoUpdate(UserInfoUpdateRequest(nickname)) }))

    /**
     * As with the other paged call here, current and size are sent without validation.
     */
    suspend fun messageList(current: Int, size: Int) =
        checkResponse(handleResult(requestIO { home.messageList(MessagePageRequest(current, size)) }))

    suspend fun plazaPopularity() = checkResponse(handleResult(requestIO { home.plazaPopularity() }))
}
