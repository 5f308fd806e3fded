/*
 * Fetches the coin balance, coin packages, payment methods and gift-purchase qualification, and
 * publishes each result to its own LiveData for observers. Each fetch wraps one repository call in
 * launchRequest. The four methods share no state except errorState from the base class, so they
 * can be called in any order. Three of them forward a failure message to errorState, while
 * buyGiftQualification ignores failures.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.app.data.model.remote.coin.BuyGiftQualificationData
import com.melrano.count.app.data.model.remote.coin.CoinBalanceData
import com.melrano.count.app.data.model.remote.coin.V5CoinPackageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.CoinRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ContentRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository

/**
 * 货币 ViewModel
 *
 * 处理虚拟货币相关业务逻辑：
 * - 查询货币余额
 * - 加载货币套餐列表
 * - 加载支付方式列表
 *
 */
class CurrencyViewModel : BaseViewModel() {

    /**
     * Repositories are created lazily, so each one is built only when a method that needs it is
     * first called; coinRepository serves both coinPackages and buyGiftQualification.
     */
    private val userRepository by lazy { UserRepository() }
    private val contentRepository by lazy { ContentRepository() }
    private val coinRepository by lazy { CoinRepository() }

    /** 货币余额结果 */
    val coinBalanceResult = MutableLiveData<CoinBalanceData>()

    /** 货币套餐列表结果 */
    val coinPackageResult = MutableLiveData<List<V5CoinPackageData>>()

    /** 支付方式列表结果 */
    val paymentMethodListResult = MutableLiveData<List<PayEntranceMethodData>>()

    /** 购买福利资格结果 */
    val buyGiftQualificationResult = MutableLiveData<BuyGiftQualificationData>()

    /**
     * Assigns with value rather than postValue, so the block must run on the main thread; a
     * failure leaves coinBalanceResult unchanged and sends the message to errorState.
     */
    fun coinBalance() {
        launchRequest(
            block = {
                coinBalanceResult.value = userRepository.coinBalance()
            },
            onError = { errorMessage ->
                errorState.value = errorMessage
            },

        )
    }


    /**
     * 加载货币套餐列表
     */
    fun coinPackages() {
        // On success the whole package list replaces any earlier list in coinPackageResult.
        launchRequest(
            block = {
                coinPackageResult.value = coinRepository.packages()
            },
            onError = { errorMessage ->
                errorState.value = errorMessage
            }
        )
    }


    /**
     * Uses contentRepository, unlike the coin calls, and reports failure the same way through
     * errorState.
     */
    fun paymentMethodList() {
        launchRequest(
            block = {
                paymentMethodListResult.value = contentRepository.paymentMethodList()
            },
            onError = { errorMessage ->
                errorState.value = errorMessage
            },

            )
    }

    /**
     * 查询购买福利资格，失败时忽略错误
     */
    fun buyGiftQualification() {
        // With the empty onError, observers get no signal on failure: buyGiftQualificationResult
        // keeps its previous value, or stays unset if it was never loaded.
        launchRequest(
            block = {
                val result = coinRepository.buyGiftQualification()
                buyGiftQualificationResult.value = result
            },
            onError = {
            },
        )
    }
}
