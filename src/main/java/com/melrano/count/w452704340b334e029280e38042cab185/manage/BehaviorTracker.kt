/*
 * Sends behavior reports in the background without blocking the caller. Each track call launches
 * its own coroutine on an IO scope that lives as long as the process. That coroutine forwards the
 * trigger's value and description to the repository under the fixed module "other", and logs any
 * failure instead of rethrowing it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 行为统一追踪入口，统一在此派发上报。
 */
object BehaviorTracker {

    private const val TAG = "BehaviorTracker"
    private const val BEHAVIOR_MODULE = "other"
    private const val REFERER = "启动页"

    /**
     * SupervisorJob keeps one failed report from cancelling the scope, so later track calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The repository is built on the first report, not when the object loads.
     */
    private val behaviorRepository by lazy { BehaviorRepository() }

    fun track(
        trigger: BehaviorTrigger,
        behaviorType: String,
        pageName: String,
        name: String,
        referer: String = REFERER
    ) {
        // Fire-and-forget: track returns at once, and separate calls have no guaranteed order of
        // completion.
        scope.launch {
            try {
                // trigger.desc fills two arguments and the last one is always an empty string.
                // Argument order must match behaviorAdd's parameters.
                behaviorRepository.behaviorAdd(
                    trigger.value,
                    BEHAVIOR_MODULE,
                    behaviorType,
                    pageName,
                    trigger.desc,
                    trigger.desc,
                    name,
                    referer,
                    ""
                )
            } catch (e: Exception) {
                // Errors are only logged, tagged with the name, so the caller never learns that a
                // report failed.
                LogUtil.e(TAG, "behaviorAdd error: $name", e)
            }
        }
    }
}
