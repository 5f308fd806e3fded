/*
 * Runs the search screen's two requests through HomeRepository with launchRequestNoLoading:
 * searchSuggest writes suggestions for the typed keyword to searchSuggestResult, and searchQuery
 * writes results for a keyword within one category to searchQueryResult. Both hand a failure's
 * message to the same onFail.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.search

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchQueryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchSuggestData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.HomeRepository

/** The search: suggestions for what is typed, and results by category. */
class SearchViewModel : BaseViewModel() {
    private val homeRepository by lazy { HomeRepository() }
    /**
     * This is the one failure handler for both requests: it writes the message to the inherited
     * errorState.
     */
    private val onFail: (String) -> Unit = { errorState.value = it }

    val searchSuggestResult = MutableLiveData<SearchSuggestData>()
    val searchQueryResult = MutableLiveData<SearchQueryData>()

    fun searchSuggest(keyword: String) =
        launchRequestNoLoading({ searchSuggestResult.value = homeRepository.searchSuggest(keyword) }, onFail)

    /**
     * Only category.apiValue reaches the repository, not the enum itself, so the value it holds is
     * what the request uses.
     */
    fun searchQuery(keyword: String, category: SearchCategory) =
        launchRequestNoLoading({ searchQueryResult.value = homeRepository.searchQuery(keyword, category.apiValue) }, onFail)
}
