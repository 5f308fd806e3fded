/*
 * Checks in a Main-dispatcher coroutine whether the gift is purchasable and, only if it is, opens
 * VipNewActivity with the caller's from tag.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import android.content.Context
import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.CoinRepository
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The new-user gift package: offered (on the VIP page) when the server says the user may buy it. */
object NewUserGiftManage {
    fun showGiftDialogIfPurchasable(context: Context, from: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Any failure of the check is turned into false by getOrDefault, so nothing opens when
            // the request fails.
            val purchasable = runCatching { CoinRepository().buyGiftQualification().purchasable }.getOrDefault(false)
            if (purchasable) context.startActivity(Intent(context, VipNewActivity::class.java).putExtra("from", from))
        }
    }
}
