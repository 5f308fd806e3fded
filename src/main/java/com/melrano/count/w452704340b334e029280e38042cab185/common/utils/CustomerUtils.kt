/*
 * Opens the customer service page inside the app's WebActivity.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.app.Activity
import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.WebActivity

object CustomerUtils {
    /** Opens the online customer service, a web page whose address is the customer_url setting. */
    fun onLineCustomer(activity: Activity) {
        // The title and address come from string resources and go to WebActivity as the extras
        // "title" and "url".
        activity.startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("title", activity.getString(R.string.customer_title))
                .putExtra("url", activity.getString(R.string.customer_url))
        )
    }
}
