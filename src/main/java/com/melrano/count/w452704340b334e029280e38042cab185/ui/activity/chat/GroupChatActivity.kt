/*
 * Binds a group room to the shared scene chat. The roomType GROUP and the roomId extra drive
 * SceneChatActivity's loading and sending. Each override hands the base the ad delegate or dialog
 * listener it calls when a refusal dialog is shown, closed or unlocked. No entering or feedback
 * interstitial is given, so the feedback button stays hidden.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

/** The group chat of a scene the user created (CreateSceneActivity passes its roomId). */
class GroupChatActivity : SceneChatActivity() {
    override val roomType = "GROUP"
    /**
     * A missing extra gives an empty roomId, which is still sent with the room info request.
     */
    override val roomId: String get() = intent.getStringExtra("roomId").orEmpty()

    override fun unlockReward(adGroupId: String, lookAdNum: Int, onDone: (Boolean) -> Unit) =
        UnlockRewardDelegate(adGroupId, lookAdNum, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone)
    override fun unlockClose() = UnlockCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun unlockNative() = UnlockNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
    override fun chatUnlockListener(type: Int, adGroupId: String) =
        ChatUnlocDialogTipListener(type, this, roles.firstOrNull()?.aiId?.toString().orEmpty(), adGroupId)
    override fun insufficientClose() = InsufficientCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun insufficientNative() = InsufficientNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
    override fun purchaseClose() = PurchaseCurrencyCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun vipAfterUnlockListener(dialog: ArrearsNoticeDialog) = VipAfterUnlockTipListener(dialog, this)
    override fun goVipClose() = GoVipCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun goVipNative() = GoVipNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
}
