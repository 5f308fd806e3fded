/*
 * Shows short toasts from any thread by posting to the main handler with the application context.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.widget.Toast
import com.melrano.count.w452704340b334e029280e38042cab185.App

object ToastUtil {
    fun showMessage(msg: String?) {
        // A null message shows an empty toast.
        mainHandler.post { Toast.makeText(App.instance, msg.orEmpty(), Toast.LENGTH_SHORT).show() }
    }

    /** The same toast, from a dialog's window. */
    fun showMessage(msg: String?, window: android.view.Window?) = showMessage(msg)
}
