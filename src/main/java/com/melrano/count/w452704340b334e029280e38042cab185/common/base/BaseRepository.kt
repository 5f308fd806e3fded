/*
 * Helpers that repositories call around Retrofit requests. They run a block on the IO dispatcher,
 * log failed HTTP answers, and unwrap the BaseResponse envelope into its data or throw
 * ApiException.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.base

import com.melrano.count.app.data.exception.ApiException
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

open class BaseRepository {

    /** Runs a call on the IO dispatcher. */
    suspend fun <T> requestIO(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }

    /** Logs a failed HTTP answer and hands the response on. */
    fun <T> handleResult(response: Response<T>): Response<T> {
        if (!response.isSuccessful) LogUtil.w("BaseRepository", "http ${response.code()} ${response.message()}")
        return response
    }

    /** The data of a successful answer; anything else throws ApiException. */
    fun <T> checkResponse(code: Int, message: String, body: BaseResponse<T>?): T {
        // Checks happen in order. HTTP 404 throws ApiException(404, message). HTTP 200 with
        // envelope code 500 throws the envelope's code and msg. Code 200 with null data throws
        // "empty data".
        if (code !in 200..299 || body == null) throw ApiException(code, message)
        if (body.code != SUCCESS) throw ApiException(body.code, body.msg)
        return body.data ?: throw ApiException(body.code, "empty data")
    }

    fun <T> checkResponse(response: Response<BaseResponse<T>>): T =
        checkResponse(response.code(), response.message(), response.body())

    companion object {
        // The envelope code for success; it is compared with body.code, not with the HTTP status.
        const val SUCCESS = 200
    }
}
