/*
 * Forwards to android.util.Log. The overloads without a tag use "Melrano".
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.util.Log

object LogUtil {
    private const val TAG = "Melrano"

    fun d(msg: String) = d(TAG, msg)
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun w(msg: String) = w(TAG, msg)
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
    fun e(msg: String) = e(TAG, msg)
    /**
     * t is optional, so a stack trace is logged only when one is passed.
     */
    fun e(tag: String, msg: String, t: Throwable? = null) { Log.e(tag, msg, t) }
}
