/*
 * Fetches coin package listings and gift-purchase qualification from a remote coin API. Each
 * method runs its service call through the base repository's requestIO and handleResult, then
 * hands the HTTP code, message and body to checkResponse and returns what it gives back.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CoinApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import com.melrano.count.app.data.model.remote.coin.BuyGiftQualificationData
import com.melrano.count.app.data.model.remote.coin.V5CoinPackageData
import retrofit2.Response

class CoinRepository : BaseRepository() {
    /**
     * Built lazily, so the Retrofit service is created on the first request and then reused by
     * both methods.
     */
    private val coinService by lazy { RetrofitConfig.createService(CoinApiService::class.java) }

    suspend fun packages(): List<V5CoinPackageData> {
        val response: Response<BaseResponse<List<V5CoinPackageData>>> =
            handleResult(requestIO { coinService.packages() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Follows the same request and check pipeline as packages, but yields a single qualification
     * object.
     */
    suspend fun buyGiftQualification(): BuyGiftQualificationData {
        val response: Response<BaseResponse<BuyGiftQualificationData>> =
            handleResult(requestIO { coinService.buyGiftQualification() })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
