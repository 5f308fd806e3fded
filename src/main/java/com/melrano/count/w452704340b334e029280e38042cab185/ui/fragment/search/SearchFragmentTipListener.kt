/*
 * Handles the callbacks of a SelectRoleDialog shown from a SearchFragment, turning dialog actions
 * into ad displays and activity launches. Closing the dialog shows an interstitial. Confirming a
 * scene goes through V5UnlockManager and, once it is unlocked, opens a chat screen chosen by the
 * last character of the scene type. Asking to watch an ad for a role calls back into the dialog
 * directly for VIP users, or else after a reward ad shows. Every callback reaches the activity
 * through requireActivity, so the fragment must still be attached.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.app.ui.activity.chat.ThereChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.TwoChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square.SelectRoleDialog

import java.io.Serializable

class SearchFragmentTipListener(
    private val fragment: SearchFragment,
    private val selectRoleDialog: SelectRoleDialog
) : SelectRoleDialog.TipListener {
    override fun close() {
        // Uses the dialog-close trigger and passes the VIP flag through to AdShowManager.
        AdShowManager.showIntersAd(
            fragment.requireActivity(), object :
                IntersAdStateDelegate(
                    fragment.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                ) {},
            App.isVIP()
        )
    }

    override fun role(dataBean: AIDetailsData?, position: Int) {

    }

    override fun sure(dataBean: MultiSceneData) {
        // An id above zero becomes the resource id: 12 gives "12", while 0 or a negative id gives
        // null.
        V5UnlockManager.unlock(
            fragment.requireActivity(),
            V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER,
            resourceId = if (dataBean.id > 0) dataBean.id.toString() else null,
            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value,
            onUnlocked = {
                if (dataBean.sceneType?.takeLast(1) == "2") {
                    // A sceneType ending in "2", such as "scene2", opens TwoChatActivity and one
                    // ending in "3" opens ThereChatActivity. A null sceneType or any other ending
                    // opens nothing.
                    fragment.requireActivity().startActivity<TwoChatActivity>(
                        "SceneData" to dataBean
                    )
                } else if (dataBean.sceneType?.takeLast(1) == "3") {
                    fragment.requireActivity().startActivity<ThereChatActivity>(
                        "SceneData" to dataBean
                    )
                }
            })
    }

    override fun lookAds(dataBean: AIDetailsData?, position: Int) {
        if (App.isVIP()) {
            // VIP users skip the reward ad. Non-VIP users reach the same dialog call only through
            // the reward callback.
            selectRoleDialog.lookAds(dataBean, position)
        } else {
            // Each reward ad request gets a new id from AdIdGenerator.
            val adId = AdIdGenerator.generateIdForAdGroupId()
            // The dialog call in onShowSuccess only runs once the ad shows, and the final false
            // replaces the VIP flag because VIP users never reach this branch. The host activity
            // must be a BaseActivity, or the cast for the loading dialog throws.
            AdShowManager.showRewardAd(
                fragment.requireActivity(), object :
                    RewardAdStateDelegate(
                        fragment.adsViewModel,
                        AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                        adId,
                        false,
                        0,
                        loadingDialog = (fragment.activity as BaseActivity<*, *>).getLoadingDialog(),
                        onShowSuccess = { selectRoleDialog.lookAds(dataBean, position) }) {},
                false
            )
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // The !! throws if the dialog passes a null container.
        AdShowManager.showNativeAd(
            fragment.requireActivity(), nativeAdView!!, object :
                NativeAdStateDelegate(
                    fragment.adsViewModel,
                    AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                ) {},
            App.isVIP()
        )
    }

    // Starts the given activity, putting each supported pair value into the intent extras
    private inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) {
        val intent = Intent(this, T::class.java)
        for ((key, value) in pairs) {
            // The order of the checks matters: String, Int and the other boxed values are also
            // Serializable, so they must match their own putExtra overloads first. Values of any
            // other type are dropped.
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
            }
        }
        startActivity(intent)
    }
}
