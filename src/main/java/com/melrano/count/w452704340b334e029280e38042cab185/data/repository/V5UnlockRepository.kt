package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.app.data.model.remote.unlock.V5UnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5UnlockApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5UnlockCompleteRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5UnlockQueryRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig

class V5UnlockRepository : BaseRepository() {
    private val apiService by lazy { RetrofitConfig.createService(V5UnlockApiService::class.java) }

    suspend fun unlockQuery(request: V5UnlockQueryRequest): V5UnlockData =
        checkResponse(handleResult(requestIO { apiService.unlockQuery(request) }))

    suspend fun unlockComplete(request: V5UnlockCompleteRequest): V5UnlockData =
        checkResponse(handleResult(requestIO { apiService.unlockComplete(request) }))
}
