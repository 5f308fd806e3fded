/*
 * Binds a two-role scene to the shared scene chat, taking its room id from the MultiSceneData
 * extra instead of a roomId string. Unlike the group and story rooms, it gives an entering
 * interstitial and a feedback delegate. It therefore shows an ad on entry and a visible feedback
 * button, and it registers results through TwoChatObserver.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import androidx.lifecycle.Observer
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog

/** A scene with two roles, opened from the square or the search with its MultiSceneData ("SceneData"). */
class TwoChatActivity : SceneChatActivity() {
    /**
     * Read once on first use; a missing extra, or one of another type, gives null.
     */
    val sceneData: MultiSceneData? by lazy { intent.getSerializableExtra("SceneData") as? MultiSceneData }
    override val roomType = "SCENE"
    /**
     * With no scene data, the room id is empty.
     */
    override val roomId: String get() = sceneData?.id?.toString().orEmpty()

    override fun unlockReward(adGroupId: String, lookAdNum: Int, onDone: (Boolean) -> Unit) = TwoChatUnlockRewardDelegate(
        adGroupId, lookAdNum, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone
    )
    override fun unlockClose() = TwoChatUnlockCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun unlockNative() = TwoChatUnlockNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
    /**
     * Unlike the other rooms, this unlock listener is given no role id.
     */
    override fun chatUnlockListener(type: Int, adGroupId: String) = TwoChatUnlockTipListener(type, this, adGroupId)
    override fun insufficientClose() =
        TwoChatInsufficientCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun insufficientNative() =
        TwoChatInsufficientNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
    override fun purchaseClose() = TwoChatPurchaseCurrencyCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun vipAfterUnlockListener(dialog: ArrearsNoticeDialog) = TwoChatVipAfterUnlockTipListener(dialog, this)
    /**
     * Requested in initData just before the room info is asked for.
     */
    override fun enterInters() = TwoChatEnterIntersDelegate(adsViewModel, AdTrigger.AI_HOME_SCENE_INTO.value)
    override fun feedbackClose() = TwoChatFeedbackCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    override fun <T> observer(block: (T) -> Unit): Observer<in T> = TwoChatObserver(block)
}
