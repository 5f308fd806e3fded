/*
 * Shows the recharge order history as a paged list with pull-to-refresh and load-more. pageNum and
 * isLoading are shared by the listeners, loadOrders and both observers. A request sets isLoading,
 * and a matching page result or an error clears it. Page 1 replaces the list and may show the
 * empty layout, while later pages append. hasMore decides when load-more stops.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.TimeUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.V5MemberOrderItemData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityOrderListBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.OrderBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.OrderListAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.OrderListViewModel
import java.util.Locale

/**
 * @Description: 充值记录页面
 */
class OrderListActivity : BaseActivity<ActivityOrderListBinding, OrderListViewModel>() {

    /**
     * The page most recently requested; it is raised before a load-more request and lowered again
     * on error.
     */
    private var pageNum = 1
    private val pageSize = 20
    /**
     * Keeps a second request from starting while one is pending.
     */
    private var isLoading = false
    private var orderListAdapter: OrderListAdapter? = null

    override fun getViewModelClass(): Class<OrderListViewModel> = OrderListViewModel::class.java

    override fun getViewBinding(): ActivityOrderListBinding =
        ActivityOrderListBinding.inflate(layoutInflater)

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        initOrderList()
        initRefresh()
        loadOrders()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.memberOrderPageResult.observe(this) { result ->
            // A late answer for another page (a request overtaken by a refresh) is dropped.
            if (result.current != pageNum.toLong()) return@observe
            isLoading = false
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()


            val items = result.records.map { it.toOrderBean() }
            // A refresh (page 1) replaces the list, and any other page is appended.
            if (pageNum == 1) {
                orderListAdapter?.setData(items.toMutableList())
            } else {
                orderListAdapter?.addData(items)
            }

            // Only an empty first page shows the empty layout; an empty later page just stops
            // load-more.
            binding.emptyLayout.visibility =
                if (pageNum == 1 && items.isEmpty()) View.VISIBLE else View.GONE
            binding.refreshLayout.setNoMoreData(!hasMore(
                current = result.current,
                pages = result.pages,
                total = result.total,
                currentSize = items.size
            ))
        }

        // Errors arriving while no request is pending are ignored.
        viewModel.errorState.observe(this) { _ ->
            if (!isLoading) return@observe
            // Rolling back means the next load-more asks for the same page again.
            if (pageNum > 1) pageNum--
            isLoading = false
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()

        }
    }


    private fun initOrderList() {
        orderListAdapter = OrderListAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = orderListAdapter
    }

    private fun initRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            pageNum = 1
            binding.refreshLayout.setNoMoreData(false)
            // Clearing the flag lets a refresh go out even while another request is pending. The
            // older answer is then dropped by the page check, unless it was also for page 1.
            isLoading = false
            loadOrders()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // A load-more during a pending request is ended at once, without raising pageNum.
            if (isLoading) {
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            pageNum++
            loadOrders()
        }
    }

    private fun loadOrders() {
        if (isLoading) {
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            return
        }
        isLoading = true
        viewModel.memberOrderPage(pageNum, pageSize)
    }

    /**
     * Prefers the page count, then the total, then whether the page came back full. For example,
     * with pages 0, total 45 and page 2: 40 < 45 means more remain. On page 3: 60 < 45 means none
     * remain.
     */
    private fun hasMore(current: Long, pages: Long, total: Long, currentSize: Int): Boolean {
        if (pages > 0) return current < pages
        if (total > 0) return pageNum.toLong() * pageSize < total
        return currentSize >= pageSize
    }

    /**
     * The shown time is payTime unless blank, else orderTime. The amount gets two decimals, so
     * 12.5 becomes "12.50".
     */
    private fun V5MemberOrderItemData.toOrderBean(): OrderBean = OrderBean(
        orderNo,
        packageName,
        orderNo,
        formatTime(payTime?.takeIf { it.isNotBlank() } ?: orderTime),
        String.format(Locale.CHINA, "%.2f", amount),
        statusName,
        comicRechargeUserId
    )

    /**
     * Null or blank gives an empty string, and a parse failure shows the raw text unchanged.
     */
    private fun formatTime(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        return runCatching {
            TimeUtil.formatToFullDateTime(raw)
        }.getOrDefault(raw)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }

}
