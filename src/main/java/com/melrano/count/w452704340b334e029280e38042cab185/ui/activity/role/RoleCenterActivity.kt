/*
 * Loads a role's details and its moments state on start, and every later change comes from
 * view-model results; each observer updates the header, the tab state, the activity result or a
 * toast. Tabs are fragments created lazily into a fixed four-slot array and swapped by hide and
 * show in one committed transaction. The moments invite is a two-step exchange keyed by a random
 * request id. unlockQuery either grants straight away or leads to a reward ad whose completion is
 * reported through unlockComplete, and only events carrying the current inviteRequestId reach
 * inviteMoment. The deleted role id is kept in a companion field so another screen can read it
 * once.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.ui.activity.role.RoleCenterObserverAdapter
import com.melrano.count.app.ui.activity.role.RoleCenterIntimacyTipListener
import com.melrano.count.app.ui.activity.role.RoleCenterConfirmTipListener
import com.melrano.count.app.ui.activity.role.RoleCenterFeedbackTipListener
import com.melrano.count.app.ui.activity.role.RoleCenterMoreCloseAdDelegate
import com.melrano.count.app.ui.activity.role.RoleCenterUnlockFriendCloseAdDelegate
import com.melrano.count.app.ui.activity.role.RoleCenterUnlockFriendNativeAdDelegate
import com.melrano.count.app.ui.activity.role.RoleCenterUnlockFriendRewardDelegate
import com.melrano.count.app.ui.dialog.chat.IntimacyExplanationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.MomentsGetData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityRoleCenterBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.AlbumFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.FriendFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.InfoFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.IntimacyFragment
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role.RoleCenterViewModel
import java.util.UUID

/**
 * A role's centre (aiAdConfigId): its header and four tabs, info (0), intimacy (1), album (2) and
 * moments (3), opened on extra_tab_position. The header's intimacy explains how it grows; "more"
 * offers feedback, clearing the memory and deleting the role, which the caller learns from the
 * result (extra_memory_cleared, extra_role_deleted) and the role lists from consumeDeletedRoleId.
 * Inviting the role into the moments passes its own V5 unlock, by ad unless already granted.
 */
class RoleCenterActivity : BaseActivity<ActivityRoleCenterBinding, RoleCenterViewModel>() {
    /**
     * Resolved from App on every access; every ad delegate below receives this shared instance.
     */
    val adsViewModel: AdsViewModel get() = App.adsViewModel
    var aiAdConfigId: String = ""

    /**
     * Set by each config result and null until the first one, so getAIDetailsData returns null
     * before the config arrives.
     */
    private var aiDetailsData: AIDetailsData? = null
    /**
     * Slot i holds tab i once that tab has been shown. Slots stay null until then, and fragments
     * are only hidden, never removed.
     */
    private val fragments = arrayOfNulls<Fragment>(4)
    /**
     * -1 means no tab is shown yet, so the first selectTab never returns early and getOrNull(-1)
     * finds nothing to hide.
     */
    private var current = -1
    /**
     * The last known invite state, from momentsGet or a successful invite; newTab hands it to a
     * moments tab created later.
     */
    private var invited = false
    /**
     * The id of the current invite attempt. Unlock events with any other id are ignored, so a
     * newer tap supersedes an older one.
     */
    private var inviteRequestId: String? = null
    /**
     * The ad group of the reward ad that unlocked the invite, sent with inviteMoment once the
     * unlock completes.
     */
    private var inviteGroupId: String? = null
    /**
     * One Intent is reused for every setResult, so clearing the memory and then deleting the role
     * reports both extras.
     */
    private val result = Intent()

    fun getAIDetailsData(): AIDetailsData? = aiDetailsData

    override fun getViewBinding() = ActivityRoleCenterBinding.inflate(layoutInflater)
    override fun getViewModelClass() = RoleCenterViewModel::class.java

    override fun initData() {
        // A missing extra becomes an empty id, and that id is still sent to both loads below.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").orEmpty()
        // Out-of-range positions are clamped: 7 opens the moments tab (3) and -2 opens info (0).
        selectTab(intent.getIntExtra("extra_tab_position", 0).coerceIn(0, 3))
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.momentsGet(aiAdConfigId)
    }

    override fun initObserver() {
        // Fills the header; the intimacy text uses the role_centre_intimacy format with the stored
        // value.
        viewModel.getAiAdConfigResult.observe(this, RoleCenterObserverAdapter {
            val data = it as AIDetailsData
            aiDetailsData = data
            binding.name.text = data.aiName
            binding.intimacy.text = getString(R.string.role_centre_intimacy, data.intimacyValue)
            GlideUtil.loadCircleImage(this, data.avatar, binding.avatar)
        })
        // Only the header text is refreshed here, not aiDetailsData, so its intimacyValue can lag
        // behind the number shown.
        viewModel.intimacyBoostByAdResult.observe(this, RoleCenterObserverAdapter {
            binding.intimacy.text = getString(R.string.role_centre_intimacy, (it as IntimacyBoostByAdData).currentIntimacy)
            ToastUtil.showMessage("亲密度提升成功")
        })
        // Syncs the invite flag and, if it has been created, the moments tab.
        viewModel.momentsGetResult.observe(this, RoleCenterObserverAdapter { showInvited((it as MomentsGetData).invited) })
        viewModel.unlockQueryResult.observe(this, RoleCenterObserverAdapter {
            // A null event is skipped, and an event for an earlier request id is dropped.
            val event = it as V5UnlockEvent? ?: return@RoleCenterObserverAdapter
            if (event.requestId != inviteRequestId) return@RoleCenterObserverAdapter
            // An unlock that is already granted needs no ad, so the invite is sent without a group
            // id; otherwise the unlock ad is offered.
            if (event.granted) viewModel.inviteMoment(aiAdConfigId.toLong(), event.operationId, event.resourceId)
            else showUnlockFriendDialog()
        })
        viewModel.unlockCompleteResult.observe(this, RoleCenterObserverAdapter {
            val event = it as V5UnlockCompleteEvent? ?: return@RoleCenterObserverAdapter
            if (event.requestId != inviteRequestId) return@RoleCenterObserverAdapter
            // After the ad, the invite carries the ad group id recorded in watchUnlockFriendAd.
            if (event.success) viewModel.inviteMoment(aiAdConfigId.toLong(), event.operationId, event.resourceId, inviteGroupId)
            else ToastUtil.showMessage("解锁失败，请稍后重试")
        })
        // Only an exact true counts as success; it switches the flag and the moments tab to the
        // invited state.
        viewModel.inviteMomentResult.observe(this, RoleCenterObserverAdapter {
            if (it == true) {
                showInvited(true)
                ToastUtil.showMessage("邀请成功")
            }
        })
        viewModel.submitUserFeedbackResult.observe(this, RoleCenterObserverAdapter { if (it == true) ToastUtil.showMessage("反馈成功") })
        viewModel.clearMemoryResult.observe(this, RoleCenterObserverAdapter {
            if (it == true) {
                // The result is set now but the screen stays open, so the caller sees the flag
                // only after the user leaves.
                result.putExtra("extra_memory_cleared", true)
                setResult(Activity.RESULT_OK, result)
                ToastUtil.showMessage("记忆已清除")
            }
        })
        viewModel.roleDeleteResult.observe(this, RoleCenterObserverAdapter {
            if (it == true) {
                // Kept in the companion so that a screen which never receives this result can
                // still pick up the deletion through consumeDeletedRoleId.
                deletedRoleId = aiAdConfigId
                setResult(Activity.RESULT_OK, result.putExtra("extra_role_deleted", true))
                finish()
            }
        })
        viewModel.errorState.observe(this, RoleCenterObserverAdapter { ToastUtil.showMessage(it as String?) })
    }

    override fun initClick() {
        binding.ivBack.setOnClickListener { finish() }
        // This list order fixes tab indices 0 to 3, and the same order must hold in selectTab and
        // newTab.
        listOf(binding.tabInfo, binding.tabIntimacy, binding.tabAlbum, binding.tabFriend).forEachIndexed { i, tab ->
            tab.setOnClickListener { selectTab(i) }
        }
        binding.intimacy.setOnClickListener {
            IntimacyExplanationDialog(this).apply {
                // Each opening gets a fresh ad group id.
                setTipListener(RoleCenterIntimacyTipListener(this@RoleCenterActivity, AdIdGenerator.generateIdForAdGroupId()))
                show()
            }
        }
        binding.more.setOnClickListener { showMore() }
    }

    /** Shows the tab at [position], made on its first showing. */
    private fun selectTab(position: Int) {
        // Reselecting the tab already shown does nothing.
        if (position == current) return
        val transaction = supportFragmentManager.beginTransaction()
        // The old tab is hidden rather than removed, so its views and state survive switching
        // back.
        fragments.getOrNull(current)?.let { transaction.hide(it) }
        val fragment = fragments[position] ?: newTab(position).also {
            fragments[position] = it
            transaction.add(R.id.container, it)
        }
        // commitNow applies the change synchronously, so current and the tab highlight are updated
        // only after the fragment is shown.
        transaction.show(fragment).commitNow()
        current = position
        listOf(binding.tabInfo, binding.tabIntimacy, binding.tabAlbum, binding.tabFriend).forEachIndexed { i, tab ->
            tab.isSelected = i == position
        }
    }

    /**
     * Builds a tab's content by index; every position other than 0, 1 and 2 falls through to the
     * moments tab.
     */
    private fun newTab(position: Int): Fragment = when (position) {
        0 -> InfoFragment.newInstance(aiAdConfigId)
        1 -> IntimacyFragment.newInstance(aiAdConfigId).apply {
            // A boost inside the intimacy tab reloads the config so the header shows the new
            // intimacy.
            onIntimacyBoostSuccess = { this@RoleCenterActivity.viewModel.getAiAdConfig(aiAdConfigId) }
        }
        2 -> AlbumFragment.newInstance(aiAdConfigId)
        else -> FriendFragment.newInstance(aiAdConfigId).apply {
            onInviteClickListener = { inviteToMoments() }
            // Seeds the new tab with the invite state known so far; later changes reach it through
            // showInvited.
            updateInviteState(invited)
        }
    }

    /**
     * If the moments tab does not exist yet, the safe cast skips it, and newTab picks up the
     * stored flag when it creates the tab.
     */
    private fun showInvited(invited: Boolean) {
        this.invited = invited
        (fragments[3] as? FriendFragment)?.updateInviteState(invited)
    }

    /** An invited role leads to the moments; otherwise the invite is unlocked first. */
    private fun inviteToMoments() {
        if (invited) {
            startActivity(Intent(this, FriendActivity::class.java))
            return
        }
        // A new id for each tap, so replies to an earlier tap are discarded by the observers.
        val id = UUID.randomUUID().toString()
        inviteRequestId = id
        // The role id is sent twice: as an Int, which is null if the id is not numeric, and as the
        // original string.
        viewModel.unlockQuery(id, V5UnlockPoint.AI_V5_MOMENT_INVITE.code, aiAdConfigId.toIntOrNull(), aiAdConfigId)
    }

    /** Offers the ad that unlocks the invite; closing it without watching plays an interstitial. */
    private fun showUnlockFriendDialog() {
        val point = V5UnlockPoint.AI_V5_MOMENT_INVITE
        // Set before dismiss so the dismiss listener can tell a chosen ad from a plain close.
        var watching = false
        val dialog = TipDialog3(this, point.desc, "看视频邀请", point.title)
        dialog.setTipListener(object : TipDialog3.TipListener {
            override fun confirm() {
                watching = true
                dialog.dismiss()
                watchUnlockFriendAd()
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // Without a container there is nowhere to show the native ad, so nothing is shown.
                nativeAdView ?: return
                AdShowManager.showNativeAd(
                    this@RoleCenterActivity, nativeAdView,
                    RoleCenterUnlockFriendNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP()
                )
            }
        })
        dialog.setOnDismissListener {
            // The interstitial plays only when the dialog closed without the user choosing to
            // watch.
            if (!watching) AdShowManager.showIntersAd(
                this, RoleCenterUnlockFriendCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP()
            )
        }
        dialog.show()
    }

    private fun watchUnlockFriendAd() {
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        // With no pending invite request there is nothing to complete, so no ad is shown.
        val id = inviteRequestId ?: return
        // The same loading dialog is also handed to the reward delegate.
        loadingDialog.show()
        AdShowManager.showRewardAd(this, RoleCenterUnlockFriendRewardDelegate(
            groupId, this, adsViewModel, AdTrigger.AI_ROLE_CENTER_UNLOCK_FRIEND.value, loadingDialog
        ) {
            // Recorded before unlockComplete so the completion observer can send this group id
            // with the invite.
            inviteGroupId = groupId
            viewModel.unlockComplete(
                id, id, V5UnlockPoint.AI_V5_MOMENT_INVITE.code, aiAdConfigId.toIntOrNull(), aiAdConfigId, "AD", "AD", groupId
            )
        }, App.isVIP())
    }

    /** Feedback, clearing the memory or deleting the role; closing the menu plays an interstitial. */
    private fun showMore() {
        val menu = PlainDialog(this)
        // Shared by the close button and by cancelling the menu, so both paths dismiss it and play
        // the interstitial; the other buttons dismiss it without an ad.
        val closed = {
            menu.dismiss()
            AdShowManager.showIntersAd(
                this, RoleCenterMoreCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP()
            )
        }
        menu.button("反馈") {
            menu.dismiss()
            FeedbackDialog(this).apply {
                setTipListener(RoleCenterFeedbackTipListener(this@RoleCenterActivity))
                show()
            }
        }
        menu.button("清除记忆") {
            menu.dismiss()
            // clearMemory is handed to the confirmation dialog rather than called here.
            confirm("清除记忆", "清除后TA将忘记你们聊过的内容，确认清除吗？", "确认清除") { viewModel.clearMemory(aiAdConfigId) }
        }
        menu.button("删除角色") {
            menu.dismiss()
            confirm("删除角色", "删除后将无法恢复，确认删除该角色吗？", "确认删除") { viewModel.deleteRole(aiAdConfigId) }
        }
        menu.button("关闭") { closed() }
        menu.setOnCancelListener { closed() }
        menu.show()
    }

    /**
     * Wraps TipDialog3 as a confirmation: onConfirm and the dialog go to
     * RoleCenterConfirmTipListener.
     */
    private fun confirm(title: String, msg: String, confirmText: String, onConfirm: () -> Unit) {
        val dialog = TipDialog3(this, msg, confirmText, title)
        dialog.setTipListener(RoleCenterConfirmTipListener(dialog, onConfirm, this))
        dialog.show()
    }

    companion object {
        /**
         * Process-wide and shared by all instances, so a second deletion made before anyone
         * consumes the id overwrites the first.
         */
        private var deletedRoleId: String? = null

        /** The id of the role deleted here since the last call, once. */
        fun consumeDeletedRoleId(): String? = deletedRoleId.also { deletedRoleId = null }
    }
}
