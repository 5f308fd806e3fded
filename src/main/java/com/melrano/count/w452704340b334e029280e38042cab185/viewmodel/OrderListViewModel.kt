/*
 * Requests one page of the recharge orders by page number and size, posts it to
 * memberOrderPageResult and sends any failure message to errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.MemberOrderPageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MineRepository

/** The recharge records, a page at a time. */
class OrderListViewModel : BaseViewModel() {
    val memberOrderPageResult = MutableLiveData<MemberOrderPageData>()

    fun memberOrderPage(page: Int, size: Int) = launchRequest({
        // A new MineRepository on each call, so no state carries over between pages.
        memberOrderPageResult.value = MineRepository().memberOrderPage(page, size)
    }) { errorState.value = it }
}
