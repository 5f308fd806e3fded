/*
 * Starts an unlock flow for a V5 unlock point on a BaseActivity and allows one running flow per
 * activity. unlock creates a V5UnlockFlow bound to the activity's HaremViewModel and stores it in
 * active. It then registers a destroy observer that drops that entry and runs the flow.
 * lastOperationId is cleared at each start. It is copied from the flow only when onUnlocked fires,
 * so after an unfinished unlock it stays empty.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.V5UnlockFlow
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem.HaremViewModel

/**
 * V5 解锁入口。
 */
object V5UnlockManager {

    /**
     * Holds the activity and its flow. Only one pair is kept, so a start on another activity
     * replaces it.
     */
    private var active: Pair<BaseActivity<*, *>, V5UnlockFlow>? = null

    var lastOperationId: String = ""
        private set

    /**
     * @param point V5 解锁点
     * @param onAdNotFinished 广告未看完时的回调（可 null）。
     * @param onUnlocked 解锁结果回调。
     */
    fun unlock(
        activity: Activity,
        point: V5UnlockPoint,
        aiId: Int? = null,
        resourceId: String? = null,
        adTrigger: String = AdTrigger.AI_HAREM_GAME_UNLOCK.value,
        onAdNotFinished: (() -> Unit)? = null,
        onUnlocked: (UnlockGrant) -> Unit,
    ) {
        // The cast throws ClassCastException when the activity is not a BaseActivity.
        val baseActivity = activity as BaseActivity<*, *>
        // The call is blocked only while a still-running flow exists on the same activity. In that
        // case it returns without invoking any callback.
        val current = active?.takeIf { it.first == baseActivity && it.second.isRunning }
        if (current != null) return
        val flow = V5UnlockFlow(
            activity = baseActivity,
            viewModel = ViewModelProvider(baseActivity).get(HaremViewModel::class.java),
            lifecycleOwner = baseActivity,
        ).also {
            active = baseActivity to it
        }
        baseActivity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                baseActivity.lifecycle.removeObserver(this)
                if (active?.first == baseActivity) {
                    active = null
                }
            }
        })
        lastOperationId = ""
        // resourceId falls back to aiId as text, then to the point code; for example, a blank
        // resourceId with aiId 7 gives "7".
        flow.unlock(
            contentType = point.code,
            aiId = aiId,
            resourceId = resourceId?.takeIf { it.isNotBlank() } ?: aiId?.toString() ?: point.code,
            title = point.title,
            desc = point.desc,
            adTrigger = adTrigger,
            onAdNotFinished = onAdNotFinished,
            onUnlocked = { grant ->
                lastOperationId = flow.lastOperationId
                onUnlocked(grant)
            },
        )
    }
}
