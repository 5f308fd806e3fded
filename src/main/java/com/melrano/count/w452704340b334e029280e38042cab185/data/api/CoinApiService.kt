package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.app.data.model.remote.coin.BuyGiftQualificationData
import com.melrano.count.app.data.model.remote.coin.V5CoinPackageData
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import retrofit2.Response
import retrofit2.http.POST

/** The coin shop: the packages on sale. */
interface CoinApiService {
    @POST("v5/coin/packages")
    suspend fun packages(): Response<BaseResponse<List<V5CoinPackageData>>>

    @POST("v5/coin/buyGiftQualification")
    suspend fun buyGiftQualification(): Response<BaseResponse<BuyGiftQualificationData>>
}
