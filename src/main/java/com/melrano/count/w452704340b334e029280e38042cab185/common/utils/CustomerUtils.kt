package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** The in-app customer service: a mail to the service address. */
object CustomerUtils {
    fun onLineCustomer(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service@melrano.example"))
        activity.startActivity(Intent.createChooser(intent, "联系客服"))
    }
}
