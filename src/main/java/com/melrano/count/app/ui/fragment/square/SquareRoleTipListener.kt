/*
 * Handles the square's role-select dialog callbacks through the owning fragment's activity and
 * adsViewModel. close shows an interstitial, and sure runs a scene unlock and then opens a chat
 * screen. lookAds reaches the dialog's own lookAds directly for VIP users and through a reward ad
 * for others, and showNativeAdView fills the dialog's container. Every handler calls
 * requireActivity, so the fragment must still be attached when the dialog calls back.
 */
package com.melrano.count.app.ui.fragment.square

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.app.ui.activity.chat.ThereChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.TwoChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square.SelectRoleDialog

/** The square's role-select dialog: closing shows an interstitial, sure unlocks and enters the scene. */
class SquareRoleTipListener(
    private val fragment: SquareFragment,
    private val selectRoleDialog: SelectRoleDialog
) :
    SelectRoleDialog.TipListener {
    override fun close() {
        // A fresh interstitial delegate is built on each close, and VIP status is read at call
        // time.
        AdShowManager.showIntersAd(
            fragment.requireActivity(), SquareInterstitialCloseDelegate(
                fragment.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            ),
            isVip = App.isVIP()
        )
    }

    /**
     * The chat screen opens only inside the unlock callback, so nothing starts unless the unlock
     * manager invokes it.
     */
    override fun sure(dataBean: MultiSceneData) {
        // A non-positive id is sent as a null resourceId instead of a number.
        V5UnlockManager.unlock(
            fragment.requireActivity(), V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER,
            resourceId = dataBean.id.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value
        ) {
            // Only the last character of sceneType chooses the screen: "scene2" opens
            // TwoChatActivity and "scene3" opens ThereChatActivity, while a null or any other
            // ending starts nothing.
            if (dataBean.sceneType?.takeLast(1) == "2") {
                Intent(fragment.requireActivity(), TwoChatActivity::class.java).let {
                    it.putExtra("SceneData", dataBean)
                    fragment.requireActivity().startActivity(it)
                }
            } else if (dataBean.sceneType?.takeLast(1) == "3") {
                Intent(fragment.requireActivity(), ThereChatActivity::class.java).let {
                    it.putExtra("SceneData", dataBean)
                    fragment.requireActivity().startActivity(it)
                }
            }
        }
    }

    override fun role(dataBean: AIDetailsData?, position: Int) {
    }

    override fun lookAds(dataBean: AIDetailsData?, position: Int) {
        // Both paths end in the dialog's lookAds; non-VIP users get there only after the reward
        // delegate invokes its callback.
        if (App.isVIP()) {
            selectRoleDialog.lookAds(dataBean, position)
        } else {
            val generatedId = AdIdGenerator.generateIdForAdGroupId()
            // isVip is false because the VIP case is handled above.
            AdShowManager.showRewardAd(
                fragment.requireActivity(), SquareLookAdsRewardDelegate(
                    generatedId,
                    fragment.adsViewModel,
                    AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                    (fragment.activity as BaseActivity<*, *>).getLoadingDialog()!!
                ) {
                    // The Boolean passed to the callback is ignored, so lookAds runs on every
                    // invocation.
                    selectRoleDialog.lookAds(dataBean, position)
                }, isVip = false
            )
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // The !! makes a null container throw before any ad is requested.
        AdShowManager.showNativeAd(
            fragment.requireActivity(), nativeAdView!!, SquareNativeAdDelegate(
                fragment.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            isVip = App.isVIP()
        )
    }
}
