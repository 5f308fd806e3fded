package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import androidx.lifecycle.LifecycleOwner
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.app.data.model.remote.unlock.V5UnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.V5UnlockHost
import java.util.UUID

/**
 * One V5 unlock at a time for an activity: asks the server whether the resource is unlocked; if
 * not, plays a reward ad and, once it rewarded, completes the unlock by ad. Either way a granted
 * unlock calls onUnlocked; an ad closed early calls onAdNotFinished.
 */
class V5UnlockFlow(
    private val activity: BaseActivity<*, *>,
    private val viewModel: V5UnlockHost,
    lifecycleOwner: LifecycleOwner,
) {
    private class Request(
        val id: String, val code: String, val aiId: Int?, val resourceId: String, val adTrigger: String,
        val onAdNotFinished: (() -> Unit)?, val onUnlocked: (UnlockGrant) -> Unit,
    )

    private var request: Request? = null

    var isRunning = false
        private set

    var lastOperationId: String = ""
        private set

    init {
        viewModel.unlockQueryResult.observe(lifecycleOwner) { event ->
            val r = request?.takeIf { event != null && it.id == event.requestId } ?: return@observe
            if (event!!.data?.unlocked == true) grant(r, event.data) else playAd(r, event.data?.operationId.orEmpty())
        }
        viewModel.unlockCompleteResult.observe(lifecycleOwner) { event ->
            val r = request?.takeIf { event != null && it.id == event.requestId } ?: return@observe
            if (event!!.data?.unlocked == true) grant(r, event.data) else end()
        }
        viewModel.errorState.observe(lifecycleOwner) { if (isRunning) end() }
    }

    fun unlock(
        contentType: String, aiId: Int?, resourceId: String, title: String, desc: String, adTrigger: String,
        onAdNotFinished: (() -> Unit)?, onUnlocked: (UnlockGrant) -> Unit,
    ) {
        isRunning = true
        val r = Request(UUID.randomUUID().toString(), contentType, aiId, resourceId, adTrigger, onAdNotFinished, onUnlocked)
        request = r
        viewModel.unlockQuery(r.id, r.code, r.aiId, r.resourceId)
    }

    private fun playAd(r: Request, operationId: String) {
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        activity.showLoadingDialog()
        AdShowManager.showRewardAd(activity, object : RewardAdStateDelegate(
            App.adsViewModel, r.adTrigger, groupId, loadingDialog = activity.getLoadingDialog()
        ) {
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                if (isRewardArrived) {
                    viewModel.unlockComplete(r.id, operationId, r.code, r.aiId, r.resourceId, "AD", "AD", groupId)
                } else {
                    ToastUtil.showMessage("广告未看完，解锁失败")
                    end()
                    r.onAdNotFinished?.invoke()
                }
            }
        }, false)
    }

    private fun grant(r: Request, data: V5UnlockData?) {
        lastOperationId = data?.operationId.orEmpty()
        end()
        r.onUnlocked(UnlockGrant(lastOperationId, data?.resourceId ?: r.resourceId))
    }

    private fun end() {
        isRunning = false
        request = null
    }
}
