/*
 * Binds a story room to the shared scene chat. The roomType PLOT and the roomId extra drive its
 * loading and sending. Each override supplies the ad delegate or dialog listener that
 * SceneChatActivity calls when its refusal dialogs open, close or unlock. The class is open, so a
 * subclass can change any of these choices. It gives no entering or feedback interstitial, so the
 * feedback button stays hidden.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import androidx.lifecycle.Observer
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

/** The chat of a story the user entered (CreatePlotChatActivity and the harem's dungeon pass its roomId). */
open class PlotChatActivity : SceneChatActivity() {
    override val roomType = "PLOT"
    override val roomId: String get() = intent.getStringExtra("roomId").orEmpty()

    override fun unlockReward(adGroupId: String, lookAdNum: Int, onDone: (Boolean) -> Unit) =
        UnlockRewardAdDelegate(this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, adGroupId, lookAdNum, loadingDialog, onDone)
    override fun unlockClose() = UnlockCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun unlockNative() = UnlockNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
    override fun chatUnlockListener(type: Int, adGroupId: String) =
        PlotChatUnlockTipListener(type, this, roles.firstOrNull()?.aiId?.toString(), adGroupId)
    override fun insufficientClose() = InsufficientAmountCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun insufficientNative() = InsufficientAmountNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
    override fun purchaseClose() = PurchaseCurrencyCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun vipAfterUnlockListener(dialog: ArrearsNoticeDialog) = VipDialogTipListener(dialog, this)
    override fun goVipClose() = GoVipCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun goVipNative() = GoVipNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)

    /**
     * Every result the base observes is wrapped in a PlotChatObserver. The received value is cast
     * back to T, without a check, before block runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> observer(block: (T) -> Unit): Observer<in T> = PlotChatObserver { block(it as T) }
}
