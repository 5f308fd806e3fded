package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.V5UnlockHost
import java.util.UUID

/**
 * One V5 unlock at a time: asks the server what the content costs this user (unlockQuery); already
 * unlocked (a member, or paid before) grants at once, otherwise GlobalUnlockDialog offers a reward
 * ad or coins, and the server's unlockComplete grants. Coin shortage (609) is told and the dialog stays.
 */
class V5UnlockFlow(
    private val activity: BaseActivity<*, *>,
    private val viewModel: V5UnlockHost,
    lifecycleOwner: LifecycleOwner,
) {
    var isRunning = false
        private set
    var lastOperationId = ""
        private set

    private class Request(
        val id: String, val contentType: String, val aiId: Int?, val resourceId: String, val title: String,
        val desc: String, val adTrigger: String, val onAdNotFinished: (() -> Unit)?, val onUnlocked: (UnlockGrant) -> Unit,
    ) {
        var operationId = ""
        var dialog: GlobalUnlockDialog? = null
    }

    private var request: Request? = null

    init {
        viewModel.unlockQueryResult.observe(lifecycleOwner) { event ->
            val r = request?.takeIf { event?.requestId == it.id } ?: return@observe
            activity.dismissLoadingDialog()
            onState(r, event?.data)
        }
        viewModel.unlockCompleteResult.observe(lifecycleOwner) { event ->
            val r = request?.takeIf { event?.requestId == it.id } ?: return@observe
            activity.dismissLoadingDialog()
            onState(r, event?.data)
        }
        viewModel.apiException.observe(lifecycleOwner) {
            if (request == null) return@observe
            activity.dismissLoadingDialog()
            if (it.code == COIN_SHORT) ToastUtil.showMessage("心动币不足，请先充值") else ToastUtil.showMessage(it.message ?: "解锁失败")
            if (request?.dialog == null) finish()
        }
    }

    fun unlock(
        contentType: String,
        aiId: Int? = null,
        resourceId: String = contentType,
        title: String = "",
        desc: String = "",
        adTrigger: String = AdTrigger.AI_HAREM_GAME_UNLOCK.value,
        onAdNotFinished: (() -> Unit)? = null,
        onUnlocked: (UnlockGrant) -> Unit,
    ) {
        if (isRunning) return
        isRunning = true
        val r = Request(UUID.randomUUID().toString(), contentType, aiId, resourceId, title, desc, adTrigger, onAdNotFinished, onUnlocked)
        request = r
        activity.showLoadingDialog()
        viewModel.unlockQuery(r.id, contentType, aiId, resourceId)
    }

    private fun onState(r: Request, data: V5UnlockData?) {
        r.operationId = data?.operationId.orEmpty()
        if (data?.unlocked == true) {
            r.dialog?.dismiss()
            lastOperationId = r.operationId
            finish()
            r.onUnlocked(UnlockGrant(r.operationId, data.resourceId ?: r.resourceId))
            return
        }
        if (r.dialog != null) return
        val options = data?.options.orEmpty()
        val adOption = options.firstOrNull { it.methodCode == METHOD_AD }
        val coinOption = options.firstOrNull { it.methodCode == METHOD_COIN }
        // Without a title, the point the code names heads the dialog (a code is no text for the user).
        val point = V5UnlockPoint.entries.firstOrNull { it.code == r.contentType }
        val desc = r.desc.takeIf { it.isNotBlank() && it != r.contentType } ?: point?.desc.orEmpty()
        val dialog = GlobalUnlockDialog(activity, r.title.ifBlank { point?.title ?: "解锁" }, desc, adOption, coinOption)
        dialog.setTipListener(object : GlobalUnlockDialog.TipListener {
            override fun close() = finish()
            override fun completeLookAds(groupId: String) = complete(r, adOption, groupId)
            override fun lookAds(groupId: String) = playAd(r, groupId) { completeLookAds(groupId) }
            override fun payCoin() = complete(r, coinOption, null)
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                nativeAdView ?: return
                AdShowManager.showNativeAd(activity, nativeAdView, NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
            }
        })
        r.dialog = dialog
        dialog.show()
    }

    /** A reward ad; rewarded goes on to onRewarded, closed early calls the caller's onAdNotFinished. */
    private fun playAd(r: Request, groupId: String, onRewarded: () -> Unit) {
        AdShowManager.showRewardAd(activity, object : RewardAdStateDelegate(
            App.adsViewModel, r.adTrigger, groupId, loadingDialog = activity.getLoadingDialog()
        ) {
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                if (isRewardArrived) onRewarded() else r.onAdNotFinished?.invoke()
            }
        }, false)
    }

    private fun complete(r: Request, option: V5UnlockOptionData?, groupId: String?) {
        option ?: return
        activity.showLoadingDialog()
        viewModel.unlockComplete(r.id, r.operationId, r.contentType, r.aiId, r.resourceId, option.methodCode, option.optionCode, groupId)
    }

    private fun finish() {
        request = null
        isRunning = false
    }

    private companion object {
        const val METHOD_AD = "AD"
        const val METHOD_COIN = "COIN"
        const val COIN_SHORT = 609
    }
}
