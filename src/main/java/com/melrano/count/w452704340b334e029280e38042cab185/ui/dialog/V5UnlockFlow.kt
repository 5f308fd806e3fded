/*
 * Drives one unlock through the view model. unlock() stores the texts and callbacks and sends a
 * query tagged with a fresh request id; the query answer either grants at once or opens choose().
 * The ad and coin choices send a completion request under that same id, and its answer either
 * grants or ends the flow with a toast. isRunning marks an unfinished flow, and every path that
 * ends one clears it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.V5UnlockHost
import java.util.UUID

/**
 * One V5 unlock: asks the server whether the action is open (free or VIP); if not, offers an ad, coins
 * or the VIP page, and completes the unlock the user picked. Answers of other requests are ignored.
 */
class V5UnlockFlow(
    private val activity: BaseActivity<*, *>,
    private val viewModel: V5UnlockHost,
    lifecycleOwner: LifecycleOwner,
) {
    var isRunning = false
        private set
    var lastOperationId: String = ""
        private set

    private var requestId: String? = null
    private var complete: ((String, String?) -> Unit)? = null
    private var granted: ((UnlockGrant) -> Unit)? = null

    init {
        // Both result observers drop answers to an older request and answers after reset(). They
        // also drop any value delivered before the first unlock(), because isRunning is still
        // false then.
        viewModel.unlockQueryResult.observe(lifecycleOwner) { event ->
            if (event == null || event.requestId != requestId || !isRunning) return@observe
            if (event.granted) grant(event.operationId, event.resourceId)
            else choose(event.adCount, event.coinCost)
        }
        viewModel.unlockCompleteResult.observe(lifecycleOwner) { event ->
            if (event == null || event.requestId != requestId || !isRunning) return@observe
            if (event.success) grant(event.operationId, event.resourceId)
            else stop("解锁失败，请稍后重试")
        }
        // Unlike the two results above, an API error is not matched to the request id: any error
        // while running ends the flow.
        viewModel.apiException.observe(lifecycleOwner) { if (isRunning) stop(it.msg) }
    }

    private var title = ""
    private var desc = ""
    private var adTrigger = ""
    private var onAdNotFinished: (() -> Unit)? = null

    /** Without a title or desc (or with the code as desc), the point the code names gives them. */
    fun unlock(
        contentType: String, aiId: Int? = null, resourceId: String = contentType, title: String = "", desc: String = "",
        adTrigger: String = AdTrigger.AI_HAREM_GAME_UNLOCK.value,
        onAdNotFinished: (() -> Unit)? = null, onUnlocked: (UnlockGrant) -> Unit,
    ) {
        isRunning = true
        val point = V5UnlockPoint.entries.firstOrNull { it.code == contentType }
        this.title = title.ifBlank { point?.title ?: "解锁" }
        // Example: a desc that is blank or equal to contentType falls back to the point's desc,
        // and to an empty text when no point has that code.
        this.desc = desc.takeIf { it.isNotBlank() && it != contentType } ?: point?.desc.orEmpty()
        this.adTrigger = adTrigger
        this.onAdNotFinished = onAdNotFinished
        granted = onUnlocked
        // A new id per call means a slower answer to an earlier unlock no longer matches requestId
        // and is ignored.
        val id = UUID.randomUUID().toString()
        requestId = id
        // Reuses this call's id, so the completion answer passes the observers' filter for this
        // same request.
        complete = { method, groupId ->
            viewModel.unlockComplete(id, id, contentType, aiId, resourceId, method, method, groupId)
        }
        viewModel.unlockQuery(id, contentType, aiId, resourceId)
    }

    /** The ways to unlock, as the server offers them. */
    private fun choose(adCount: Int, coinCost: Int) {
        // The VIP page ends this flow, and so does back or a touch outside. The ad and coin
        // buttons do not cancel, so isRunning stays true until their result arrives.
        val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
            .setNegativeButton("开通会员") { _, _ ->
                isRunning = false
                activity.startActivity(Intent(activity, VipNewActivity::class.java))
            }
            .setOnCancelListener { isRunning = false }
        // Each unlock way appears only when the server gives it a positive count; with both at
        // zero only the VIP button remains.
        if (adCount > 0) dialog.setPositiveButton("看广告解锁") { _, _ -> watchAd() }
        if (coinCost > 0) dialog.setNeutralButton("${coinCost}心动币解锁") { _, _ -> complete?.invoke("COIN", null) }
        dialog.show()
    }

    private fun watchAd() {
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        AdShowManager.showRewardAd(activity, object : RewardAdStateDelegate(
            App.adsViewModel, adTrigger, groupId, loadingDialog = activity.loadingDialog
        ) {
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                // Only a rewarded ad completes the unlock. An ad closed early ends the flow and
                // calls onAdNotFinished instead.
                if (isRewardArrived()) complete?.invoke("AD", groupId)
                else {
                    isRunning = false
                    onAdNotFinished?.invoke()
                }
            }
        }, App.isVIP())
    }

    /** Forgets the last unlock, so a new one starts without its operation id. */
    fun reset() {
        isRunning = false
        lastOperationId = ""
        requestId = null
    }

    private fun grant(operationId: String?, resourceId: String?) {
        // Cleared before onUnlocked runs, so a new unlock() started from that callback keeps its
        // running state.
        isRunning = false
        lastOperationId = operationId.orEmpty()
        granted?.invoke(UnlockGrant(lastOperationId, resourceId))
    }

    private fun stop(message: String?) {
        isRunning = false
        ToastUtil.showMessage(message)
    }
}
