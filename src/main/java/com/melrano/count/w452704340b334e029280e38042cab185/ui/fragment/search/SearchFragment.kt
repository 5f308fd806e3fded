/*
 * Runs the search screen inside SearchActivity, reaching the activity's search bar and category
 * through host. Typing asks the view model for suggestions. A submitted search records the
 * category and queries it, and the two observers redraw either suggestions or results. A tapped
 * result opens a chat, a plot story or the role-select dialog, chosen by the category the results
 * were fetched for.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.app.ui.activity.square.CreatePlotChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchQueryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchRecordData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchSuggestData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentSearchBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SearchActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.search.SearchResultAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square.SelectRoleDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.search.SearchCategory
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.search.SearchViewModel

/**
 * SearchActivity's page. Idle, it lists words that complete what is typed; a search shows the
 * results of the bar's category. A role opens its chat; a multi-role scene opens the role-select
 * dialog (SearchFragmentTipListener), whose sure unlocks and enters the scene.
 */
class SearchFragment : BaseFragment<FragmentSearchBinding, SearchViewModel>() {
    val adsViewModel: AdsViewModel get() = App.adsViewModel
    /**
     * Casts on every read, so it is only valid while attached to a SearchActivity.
     */
    private val host get() = requireActivity() as SearchActivity
    private lateinit var resultAdapter: SearchResultAdapter
    /** The category of the results on screen. */
    private var shownCategory = SearchCategory.POPULARITY

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSearchBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = SearchViewModel::class.java

    override fun initData() {
        // Result taps come back into open(), which picks the target by shownCategory.
        resultAdapter = SearchResultAdapter(mContext) { open(it) }
        binding.resultList.layoutManager = LinearLayoutManager(mContext)
        binding.resultList.adapter = resultAdapter
        // Lets the activity switch this page back to the suggestion view.
        host.onRequestShowIdle = { showIdle() }
        // Every edit asks for suggestions with the trimmed text; a null editable becomes an empty
        // query.
        host.binding.etSearch.doAfterTextChanged { viewModel.searchSuggest(it?.toString()?.trim().orEmpty()) }
        showIdle()
        // An empty query fills the suggestions before anything is typed.
        viewModel.searchSuggest("")
    }

    override fun initObserver() {
        // The casts assume each observer receives only its own data type.
        viewModel.searchSuggestResult.observe(this, SearchFragmentObserver { showSuggestions(it as SearchSuggestData) })
        viewModel.searchQueryResult.observe(this, SearchFragmentObserver { showResults(it as SearchQueryData) })
    }

    /** Searches [keyword] in the bar's category; a blank keyword searches nothing. */
    fun submitSearch(keyword: String) {
        val normalized = keyword.trim()
        // Example: "  cat " searches "cat"; an all-space keyword returns before the activity is
        // told anything.
        if (normalized.isEmpty()) return
        host.markSearched()
        // Fixed here, so a later category change in the bar does not alter how the shown results
        // open.
        shownCategory = host.currentCategory
        viewModel.searchQuery(normalized, shownCategory)
    }

    private fun showIdle() {
        binding.suggestLayout.visibility = View.VISIBLE
        binding.resultList.visibility = View.GONE
        binding.emptyView.visibility = View.GONE
    }

    private fun showSuggestions(data: SearchSuggestData) {
        // Rebuilt from scratch on each answer, so old words never linger.
        binding.suggestList.removeAllViews()
        data.keywords.forEach { word ->
            val row = layoutInflater.inflate(R.layout.item_search_suggest, binding.suggestList, false) as TextView
            row.text = word
            row.setOnClickListener {
                // Puts the word into the bar, then searches it through the activity.
                host.setSearchText(word)
                host.requestSearch(word)
            }
            binding.suggestList.addView(row)
        }
    }

    private fun showResults(data: SearchQueryData) {
        resultAdapter.dataBean = data.records
        // The whole list is redrawn, whatever changed.
        resultAdapter.notifyDataSetChanged()
        binding.suggestLayout.visibility = View.GONE
        // An empty record list shows the empty view instead of the list; suggestions are hidden
        // either way.
        binding.resultList.visibility = if (data.records.isEmpty()) View.GONE else View.VISIBLE
        binding.emptyView.visibility = if (data.records.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun open(record: SearchRecordData) {
        when (shownCategory) {
            // The id goes out as text in both intent extras, and the two activities read different
            // keys.
            SearchCategory.POPULARITY -> startActivity(
                Intent(mContext, MainChatActivity::class.java).putExtra("aiAdConfigId", record.id.toString())
            )
            SearchCategory.MULTI_SCENE -> {
                // requireActivity throws if the fragment is detached. SearchFragmentTipListener
                // gets both this fragment and the dialog it reports for.
                val selectRoleDialog = SelectRoleDialog(requireActivity(), record.toScene())
                selectRoleDialog.setTipListener(SearchFragmentTipListener(this, selectRoleDialog))
                selectRoleDialog.show()
            }
            SearchCategory.PLOT_STORY -> startActivity(
                Intent(mContext, CreatePlotChatActivity::class.java).putExtra("storyId", record.id.toString())
            )
        }
    }
}
