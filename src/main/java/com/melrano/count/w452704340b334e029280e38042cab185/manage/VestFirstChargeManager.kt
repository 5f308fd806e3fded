/*
 * Fetches the first-charge gift display data from VestRepository and keeps the latest successful
 * result in memory. display returns null on any exception without changing the cache. lastDisplay
 * reads the cache and clear empties it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestFirstChargeDisplayData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.VestRepository

/**
 * 马甲用户首充礼包管理器。
 */
object VestFirstChargeManager {

    private const val TAG = "VestFirstChargeManager"

    private val repository by lazy { VestRepository() }
    /**
     * Marked volatile so that the result written after the suspend call is visible to
     * lastDisplay() from any thread.
     */
    @Volatile
    private var lastDisplay: VestFirstChargeDisplayData? = null

    suspend fun display(): VestFirstChargeDisplayData? {
        return try {
            val data = repository.firstChargeDisplay()
            // packageId is logged as null when giftPackage is null.
            LogUtil.d(
                TAG,
                "display showEntry=${data.showEntry}, purchased=${data.purchased}" +
                    ", packageId=${data.giftPackage?.memberPackageId}",
            )
            lastDisplay = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "firstChargeDisplay error", e)
            null
        }
    }

    /**
     * 内存缓存。
     */
    fun lastDisplay(): VestFirstChargeDisplayData? = lastDisplay

    /**
     * 清空首充展示缓存。
     */
    fun clear() {
        lastDisplay = null
    }
}
