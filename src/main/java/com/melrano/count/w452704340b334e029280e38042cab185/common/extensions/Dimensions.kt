package com.melrano.count.w452704340b334e029280e38042cab185.common.extensions

import android.content.res.Resources

/** This many dp in pixels of the device's screen. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
