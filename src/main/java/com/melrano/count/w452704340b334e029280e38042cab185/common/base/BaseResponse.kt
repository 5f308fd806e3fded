package com.melrano.count.w452704340b334e029280e38042cab185.common.base

/** The backend's envelope: code 200 carries data, any other code an error message. */
data class BaseResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
