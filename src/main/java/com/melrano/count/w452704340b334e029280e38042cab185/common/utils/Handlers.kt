/*
 * One shared Handler on the main looper, made on first use, with a plain getter function as well.
 */
@file:JvmName("Handlers")
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.os.Handler
import android.os.Looper

/** The main thread's handler. */
@get:JvmName("mainHandlerInstance")
val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

fun getMainHandler(): Handler = mainHandler
