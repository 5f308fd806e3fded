/*
 * Runs the search screen: it hosts one SearchFragment in R.id.frame and owns the top bar, which
 * holds a text field, a clear icon, a category selector and an action button that either submits
 * or cancels. The private hasSearched flag holds the bar's state. markSearched sets it and
 * switches the button to cancel. Emptying the field or pressing cancel clears it and fires
 * onRequestShowIdle. Searches reach the fragment only through submitSearch, with the fragment
 * looked up by tag on each call, from the button, the keyboard search key, requestSearch and a
 * category change.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivitySearchBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.PageEventTrack
import com.melrano.count.w452704340b334e029280e38042cab185.manage.TrackPage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.search.SearchFragment
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.search.SearchCategory
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.search.SearchViewModel

class SearchActivity : BaseActivity<ActivitySearchBinding, SearchViewModel>() {

    /**
     * True after markSearched until the field is emptied or the search is cancelled; it decides
     * both the button label and whether the button submits or cancels.
     */
    private var hasSearched: Boolean = false
    /**
     * Non-null only while the popup is showing, because the dismiss listener resets it to null.
     */
    private var categoryPopupWindow: PopupWindow? = null

    /**
     * Changed only through setEditMode, so onEditModeChanged fires on every change.
     */
    var isEditMode: Boolean = false
        private set

    /**
     * Starts at POPULARITY and changes only when a different row is picked in the category popup.
     */
    var currentCategory: SearchCategory = SearchCategory.POPULARITY
        private set

    /**
     * Invoked when a finished search is abandoned, either by emptying the field or by the cancel
     * button, so the outside code can show its idle state.
     */
    var onRequestShowIdle: (() -> Unit)? = null
    var onEditModeChanged: ((Boolean) -> Unit)? = null

    override fun getViewBinding(): ActivitySearchBinding {
        return ActivitySearchBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SearchViewModel> {
        return SearchViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // A missing extra becomes an empty string, and the tracking call then sends an empty extra
        // instead of "source=".
        val source = intent.getStringExtra(EXTRA_SOURCE).orEmpty()
        PageEventTrack.track(
            TrackPage.SEARCH,
            BehaviorTrigger.PAGE_EVENT_SEARCH_PAGE_VIEW,
            "userInto",
            extra = if (source.isNotBlank()) "source=$source" else ""
        )
        // The tag lookup finds a fragment that the fragment manager restored after recreation, so
        // a second SearchFragment is not stacked on top of it.
        if (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frame, SearchFragment(), TAG_FRAGMENT)
                .commitAllowingStateLoss()
        }
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }

        binding.btnSearchAction.setOnClickListener {
            // The same button cancels after a search has been shown and submits otherwise.
            if (hasSearched) {
                cancelSearchAndBackToIdle()
            } else {
                submitSearchFromBar()
            }
        }

        binding.llCategorySelector.setOnClickListener {
            showCategoryPopup()
        }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon is visible only while the field has text.
                binding.ivClearSearch.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Emptying the field after a search returns to idle once. Resetting hasSearched
                // here stops later empty edits from firing the callback again.
                if (s.isNullOrEmpty() && hasSearched) {
                    hasSearched = false
                    onRequestShowIdle?.invoke()
                    renderTopBar()
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        binding.ivClearSearch.setOnClickListener {
            // Setting empty text runs the watcher above, which handles the return to idle if a
            // search was showing.
            binding.etSearch.setText("")
            binding.etSearch.requestFocus()
            binding.etSearch.setSelection(0)
            showKeyboard()
        }

        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearchFromBar()
                true
            } else {
                false
            }
        }
    }

    fun setEditMode(edit: Boolean) {
        // Repeated calls with the same value do nothing, so listeners see only real transitions.
        if (isEditMode == edit) return
        isEditMode = edit
        // Entering edit mode takes focus and the keyboard away from the search field.
        if (edit) {
            binding.etSearch.clearFocus()
            hideKeyboard()
        }
        onEditModeChanged?.invoke(edit)
    }

    fun markSearched() {
        hasSearched = true
        renderTopBar()
    }

    /**
     * The cursor is placed after the last character, e.g. a 5-character keyword leaves the
     * selection at 5.
     */
    fun setSearchText(keyword: String) {
        binding.etSearch.setText(keyword)
        binding.etSearch.setSelection(keyword.length)
    }

    fun getSearchText(): String {
        return binding.etSearch.text?.toString().orEmpty()
    }

    private fun submitSearchFromBar() {
        val keyword = getSearchText().trim()
        // An empty or whitespace-only query does not search; it puts the user back in the field
        // with the keyboard shown.
        if (keyword.isEmpty()) {
            binding.etSearch.requestFocus()
            showKeyboard()
            return
        }
        requestSearch(keyword)
    }

    /**
     * Trims the keyword again, so callers may pass untrimmed text. Blank input, or no
     * SearchFragment under the tag, returns without doing anything, and the keyboard is hidden
     * only after a submit.
     */
    fun requestSearch(keyword: String) {
        val normalized = keyword.trim()
        if (normalized.isEmpty()) return
        val fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? SearchFragment ?: return
        fragment.submitSearch(normalized)
        hideKeyboard()
    }

    private fun cancelSearchAndBackToIdle() {
        // Cleared first, so the text watcher does not notify the idle callback a second time.
        hasSearched = false
        binding.etSearch.setText("")
        binding.etSearch.clearFocus()
        hideKeyboard()
        // This fires onEditModeChanged(false) only if edit mode was on.
        setEditMode(false)
        renderTopBar()
        onRequestShowIdle?.invoke()
    }

    private fun renderTopBar() {
        // The label follows hasSearched: the first string is shown while a search is active, the
        // second otherwise.
        binding.btnSearchAction.text = if (hasSearched) "取消" else "搜索"
    }

    private fun showCategoryPopup() {
        // A second tap on the selector closes an open popup instead of opening another.
        if (categoryPopupWindow?.isShowing == true) {
            categoryPopupWindow?.dismiss()
            return
        }
        val popupView = LayoutInflater.from(this).inflate(R.layout.popup_search_category, null)
        val popularity = popupView.findViewById<TextView>(R.id.llCategoryPopPopularity)
        val multiScene = popupView.findViewById<TextView>(R.id.llCategoryPopMultiScene)
        val plotStory = popupView.findViewById<TextView>(R.id.llCategoryPopPlotStory)

        applyCategoryRowState(popularity, SearchCategory.POPULARITY)
        applyCategoryRowState(multiScene, SearchCategory.MULTI_SCENE)
        applyCategoryRowState(plotStory, SearchCategory.PLOT_STORY)

        popularity.setOnClickListener {
            categoryPopupWindow?.dismiss()
            applyCategoryAndMaybeResearch(SearchCategory.POPULARITY)
        }
        multiScene.setOnClickListener {
            categoryPopupWindow?.dismiss()
            applyCategoryAndMaybeResearch(SearchCategory.MULTI_SCENE)
        }
        plotStory.setOnClickListener {
            categoryPopupWindow?.dismiss()
            applyCategoryAndMaybeResearch(SearchCategory.PLOT_STORY)
        }

        // Measuring with UNSPECIFIED specs gives the popup content its natural size, which then
        // becomes the window's fixed width and height.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val popupWidth = popupView.measuredWidth
        val popupHeight = popupView.measuredHeight

        // The window is not focusable, so the search field keeps input. The outside-touchable flag
        // and the transparent background let a tap outside dismiss it, and it is shown 6 px below
        // the selector.
        categoryPopupWindow = PopupWindow(popupView, popupWidth, popupHeight, false).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            showAsDropDown(binding.llCategorySelector, 0, 6)
            setOnDismissListener { categoryPopupWindow = null }
        }
    }

    private fun applyCategoryRowState(row: TextView, category: SearchCategory) {
        // Only the current category's row gets the check-mark suffix.
        if (category == currentCategory) {
            row.text = "${category.displayName}  ✓"
            row.setTextColor(resources.getColor(R.color.white, theme))
        } else {
            row.text = category.displayName
            row.setTextColor(resources.getColor(R.color.white, theme))
        }
    }

    private fun applyCategoryAndMaybeResearch(target: SearchCategory) {
        // Picking the current category does nothing. Otherwise the label updates and the current
        // text, if not blank, is searched again without hiding the keyboard, unlike requestSearch.
        if (currentCategory == target) return
        currentCategory = target
        binding.tvCategory.text = target.displayName
        val keyword = getSearchText().trim()
        if (keyword.isEmpty()) return
        val fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? SearchFragment ?: return
        fragment.submitSearch(keyword)
    }

    private fun showKeyboard() {
        // Returns quietly if the system service is not an InputMethodManager.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(binding.etSearch.windowToken, 0)
    }

    companion object {
        /**
         * The key whose value initData logs as source=<value>; the two SOURCE_ constants are
         * values a caller can put under it.
         */
        const val EXTRA_SOURCE: String = "source"
        const val SOURCE_HOME: String = "home"
        const val SOURCE_ANNOUNCEMENT: String = "announcement"
        private const val TAG_FRAGMENT: String = "SearchFragment"
    }
}
