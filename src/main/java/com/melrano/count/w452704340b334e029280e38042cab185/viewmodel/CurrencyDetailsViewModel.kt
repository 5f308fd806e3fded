/*
 * Fetches one page of the coin ledger by page number and size, posts it, possibly null, to
 * coinFlowPageResult, and sends any failure message to errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.coin.CoinFlowPageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MineRepository

/** The coin ledger, a page at a time. */
class CurrencyDetailsViewModel : BaseViewModel() {
    val coinFlowPageResult = MutableLiveData<CoinFlowPageData?>()

    fun coinFlowPage(page: Int, size: Int) = launchRequest({
        // A fresh MineRepository on every call, so nothing is kept here between pages.
        coinFlowPageResult.value = MineRepository().coinFlowPage(page, size)
    }) { errorState.value = it }
}
