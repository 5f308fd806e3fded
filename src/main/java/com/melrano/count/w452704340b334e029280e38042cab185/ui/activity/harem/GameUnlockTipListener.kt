/*
 * Drives the GlobalUnlockDialog for one pillow-talk unlock session in HaremGameListActivity. The
 * ad and coin taps each track a click and end in activity.completeUnlockStep; the ad path gets
 * there only after a successful reward ad. close releases an unconsumed session and may show an
 * interstitial. The session is shared with the activity, whose answers set the consumed and
 * isCompleting values that these methods read.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GlobalUnlockDialog

/**
 * adOption and coinOption are the offers the dialog was built with; a null option makes its button
 * do nothing here.
 */
class GameUnlockTipListener internal constructor(
    private val session: HaremGameListActivity.UnlockSession,
    private val activity: HaremGameListActivity,
    private val adOption: V5UnlockOptionData?,
    private val coinOption: V5UnlockOptionData?
) : GlobalUnlockDialog.TipListener {
    override fun close() {
        // Read once so both checks agree; a consumed session keeps its dialog and stays on the
        // activity.
        val consumed = session.consumed
        if (!consumed) {
            session.dialog = null
            // Clearing the activity's session lets startUnlock open a new one on the next
            // pillow-talk tap.
            activity.unlockSession = null
        }
        // The interstitial appears only when a pillow-talk unlock is closed without being
        // consumed.
        if (!consumed && session.businessCode == V5UnlockPoint.HAREM_PILLOW_TALK_UNLOCK.code) {
            AdShowManager.showIntersAd(
                activity,
                GameUnlockCloseIntersDelegate(App.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
                App.isVIP()
            )
        }
    }

    /**
     * The reward result is handled by the playRewardAd callback in lookAds, so this hook does
     * nothing.
     */
    override fun completeLookAds(groupId: String) = Unit

    /**
     * The groupId from the dialog is not used; the session's own adGroupId is passed to the reward
     * ad.
     */
    override fun lookAds(groupId: String) {
        val option = adOption ?: return
        // Taps are ignored while a step is completing, so one session cannot run
        // completeUnlockStep twice.
        if (session.isCompleting) return
        activity.trackUnlock(
            "unlock_ad_click",
            session,
            "userClick",
            "看广告解锁按钮点击"
        )
        // A failed reward leaves the session open.
        activity.playRewardAd(session.adGroupId) { success ->
            if (success) activity.completeUnlockStep(session, option)
        }
    }

    override fun payCoin() {
        val option = coinOption ?: return
        if (session.isCompleting) return
        activity.trackUnlock(
            "unlock_coin_click",
            session,
            "userClick",
            "心动币解锁按钮点击"
        )
        // A disabled option is still tracked as a click but never completes; a coin shortage gets
        // its own prompt.
        if (!option.enabled) {
            if (activity.isCoinShortReason(option.disabledReasonCode)) {
                activity.showCoinShort(session)
            } else {
                // The toast text is fixed, whatever disabledReasonCode holds.
                ToastUtil.showMessage("当前无法使用该方式解锁")
            }
            return
        }
        // completeUnlockStep sets isCompleting, and the next unlock answer or API error clears it.
        activity.completeUnlockStep(session, option)
    }

    /**
     * Uses placement AI_TIP_DIALOG_BOTTOM; without a container no ad is requested.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        nativeAdView ?: return
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            GameUnlockNativeAdDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }
}
