/*
 * Caches the server's force-guide flag. fetch asks UserRepository.vestGate and stores the answer,
 * and isForceGuideUser reads the cache.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository

/** Whether the user must pass the pay guide before the home page, as the server last said. */
object VestGateManager {
    /** null until the server has answered. */
    var needForceGuide: Boolean? = null
        private set

    private val userRepository by lazy { UserRepository() }

    /**
     * Both null and false count as no, so callers before the first successful fetch get false.
     */
    fun isForceGuideUser(): Boolean = needForceGuide == true

    /** Asks the server again; null when it could not be reached. */
    suspend fun fetch(): Boolean? = try {
        // On failure the cached value stays as it was, since the assignment runs only after
        // vestGate returns.
        userRepository.vestGate().needForceGuide.also { needForceGuide = it }
    } catch (e: Exception) {
        LogUtil.e("VestGateManager", "fetch failed: ${e.message}")
        null
    }
}
