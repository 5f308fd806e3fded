/*
 * Sends behaviour records and ad records through UserApiService. Both calls return the Boolean
 * that checkResponse yields after requestIO and handleResult.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.BehaviorAddRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SyncAdRecordRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.UserApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig

/** The user's behaviour and ad records, sent to the server. */
class BehaviorRepository : BaseRepository() {
    /**
     * Created on first use and then reused by this repository instance.
     */
    private val apiService by lazy { RetrofitConfig.createService(UserApiService::class.java) }

    suspend fun behaviorAdd(
        behaviorValue: String, behaviorModule: String, behaviorType: String, pageName: String,
        behaviorDesc: String, behaviorName: String, name: String, referer: String, extend: String
    ): Boolean = checkResponse(handleResult(requestIO {
        // The arguments go to BehaviorAddRequest by position, and all nine are Strings, so
        // swapping two still compiles but sends the values under the wrong names.
        apiService.behaviorAdd(
            BehaviorAddRequest(
                behaviorValue, behaviorModule, behaviorType, pageName, behaviorDesc, behaviorName, name, referer, extend
            )
        )
    }))

    /**
     * Passes the request the caller built without changing it.
     */
    suspend fun syncAdRecord(request: SyncAdRecordRequest): Boolean =
        checkResponse(handleResult(requestIO { apiService.syncAdRecord(request) }))
}
