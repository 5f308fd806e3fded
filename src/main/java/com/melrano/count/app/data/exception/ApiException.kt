package com.melrano.count.app.data.exception

/** A request that failed: the HTTP or backend code and its message. */
class ApiException(val code: Int, val msg: String?) : Exception(msg)
