/*
 * Shares one nullable payment result through LiveData. Null means no result yet, and reset
 * restores that state.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import androidx.lifecycle.MutableLiveData

object GiftPayResultHolder {
    val result = MutableLiveData<Boolean?>()

    fun reset() {
        // Assigns value directly, so this must be called on the main thread.
        result.value = null
    }
}
