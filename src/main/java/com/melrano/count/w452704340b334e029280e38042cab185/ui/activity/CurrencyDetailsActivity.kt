/*
 * Shows the coin flow records as a paged list with pull-to-refresh and load-more. Each load asks
 * the view model for page pageNum with 20 records per page. The coinFlowPageResult observer
 * replaces the list for page 1 and appends for later pages, and both it and the error observer
 * stop the refresh and load-more spinners. pageNum is the shared state: refresh resets it to 1,
 * load-more raises it before the request, and a failure takes a load-more's increment back so the
 * next load-more asks for the same page again.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.TimeUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.coin.CoinFlowRecordData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityCurrencyDetailsBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyDetailsAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyDetailsBean
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.CurrencyDetailsViewModel

class CurrencyDetailsActivity : BaseActivity<ActivityCurrencyDetailsBinding, CurrencyDetailsViewModel>() {

    private var currencyDetailsAdapter: CurrencyDetailsAdapter? = null
    /**
     * The page most recently requested, starting at 1; incoming pages are matched against this
     * value.
     */
    private var pageNum = 1
    private val pageSize = 20

    override fun getViewBinding(): ActivityCurrencyDetailsBinding {
        return ActivityCurrencyDetailsBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<CurrencyDetailsViewModel> {
        return CurrencyDetailsViewModel::class.java
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        FontManager.applyFont(binding.title, 2)
        initDetailsList()
        initRefresh()
        // The first load runs after the adapter is attached, so the first page has a list to land
        // in.
        loadDetails()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.coinFlowPageResult.observe(this) { page ->
            page ?: return@observe
            // A late answer for another page (a load-more overtaken by a refresh) is dropped.
            if (page.current != pageNum) return@observe
            // A page without a record list ends the spinners and takes back a load-more's page.
            val records = page.records ?: return@observe onRequestFailed()
            val list = buildDetailsList(records)
            // Page 1 replaces the whole list, so a refresh drops any pages that were appended
            // earlier.
            if (pageNum == 1) {
                currencyDetailsAdapter?.setData(list)
            } else {
                currencyDetailsAdapter?.addData(list)
            }
            // The empty view appears only when the first page has no records; an empty later page
            // leaves the list visible.
            binding.emptyLayout.visibility = if (pageNum == 1 && list.isEmpty()) View.VISIBLE else View.GONE
            // A short page marks the end of the data. With pageSize 20, a page of 13 records turns
            // off load-more until a refresh clears the flag.
            if (records.size < pageSize) {
                binding.refreshLayout.setNoMoreData(true)
            }
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
        }
        viewModel.errorState.observe(this) {
            onRequestFailed()
        }
    }

    private fun initDetailsList() {
        currencyDetailsAdapter = CurrencyDetailsAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = currencyDetailsAdapter
    }

    private fun initRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            // Refresh starts again at page 1 and clears the no-more-data flag that an earlier
            // short page set.
            pageNum = 1
            binding.refreshLayout.setNoMoreData(false)
            loadDetails()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // The counter rises before the request so that the response's current field matches
            // it.
            pageNum++
            loadDetails()
        }
    }

    private fun loadDetails() {
        viewModel.coinFlowPage(pageNum, pageSize)
    }

    /**
     * 请求失败时回滚页码
     */
    private fun onRequestFailed() {
        // Page 1 stays at 1. If page 3 fails, pageNum goes back to 2, so the next load-more
        // requests page 3 again.
        if (pageNum > 1) pageNum--
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    private fun buildDetailsList(records: List<CoinFlowRecordData>): List<CurrencyDetailsBean> {
        val result = ArrayList<CurrencyDetailsBean>()
        for (item in records) {
            // The description uses sceneDesc, then bizTypeDesc, then an empty string; the id and
            // coin type become text through toString.
            result.add(
                CurrencyDetailsBean(
                    item.flowId.toString(),
                    item.sceneDesc ?: item.bizTypeDesc ?: "",
                    formatCreateTime(item.createTime),
                    item.changeAmount,
                    item.coinType.toString()
                )
            )
        }
        return result
    }

    private fun formatCreateTime(createTime: String?): String {
        // If formatting throws any exception, the raw createTime is shown instead, or an empty
        // string when it is null.
        return try {
            TimeUtil.formatToFullDateTime(createTime)
        } catch (e: Exception) {
            createTime ?: ""
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
    }
}
