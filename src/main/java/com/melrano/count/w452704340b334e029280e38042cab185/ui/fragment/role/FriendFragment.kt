/*
 * Shows an invite panel for one AI, identified by an id and name passed as arguments, and logs a
 * behavior event when its data is set up. The invited flag is pushed in from outside through
 * updateInviteState. viewReady gates drawing, so the binding is untouched between onDestroyView
 * and the next initData, and a state stored meanwhile is drawn there. Taps on the invite button
 * are forwarded to onInviteClickListener, which the host sets.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentFriendBinding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home.HomeViewModel

class FriendFragment : BaseFragment<FragmentFriendBinding, HomeViewModel>() {

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"

        /**
         * Stores the id and name in arguments so they survive recreation. initData reads them
         * back, and missing values become "".
         */
        fun newInstance(aiId: String, aiName: String = ""): FriendFragment {
            return FriendFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AI_ID, aiId)
                    putString(ARG_AI_NAME, aiName)
                }
            }
        }
    }

    private val TAG = "FriendFragment"
    private var aiId: String = ""
    private var aiName: String = ""
    /**
     * Kept even while no view exists, so the latest state is drawn when the view returns.
     */
    private var invited: Boolean = false
    /**
     * True only between initData and onDestroyView.
     */
    private var viewReady: Boolean = false
    var onInviteClickListener: (() -> Unit)? = null

    private val adsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentFriendBinding {
        return FragmentFriendBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initObserver() {
        super.initObserver()
    }

    override fun initData() {
        super.initData()
        aiId = arguments?.getString(ARG_AI_ID) ?: ""
        aiName = arguments?.getString(ARG_AI_NAME) ?: ""
        // The label joins id and name; with aiId "42" and aiName "Max" it reads "朋友圈展示42-Max".
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_FRIEND_EVENT.value,
            "other",
            "other",
            "人物详情页",
            BehaviorTrigger.AI_FRIEND_EVENT.desc,
            BehaviorTrigger.AI_FRIEND_EVENT.desc,
            "朋友圈展示$aiId-${aiName}",
            "启动页",
            ""
        )
        // Set before drawing, so later updateInviteState calls draw directly.
        viewReady = true
        renderInviteState()
    }

    override fun initClick() {
        super.initClick()
        binding.btnInvite.setOnClickListener {
            // Does nothing if the host has not set a listener.
            onInviteClickListener?.invoke()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so updateInviteState only stores the value while the view is gone.
        viewReady = false
    }

    fun updateInviteState(invited: Boolean) {
        this.invited = invited
        if (viewReady) renderInviteState()
    }

    /**
     * Both branches set the label, button text and background, so switching states fully
     * overwrites the previous look.
     */
    private fun renderInviteState() {
        if (invited) {
            binding.tvInviteState.text = "TA的动态会自动出现在你的朋友圈"
            binding.btnInvite.text = "前往我的朋友圈"
            binding.btnInvite.setBackgroundResource(R.drawable.bg_moments_invited_btn)
        } else {
            binding.tvInviteState.text = "邀请TA入驻后，可在朋友圈看见TA发布的动态"
            binding.btnInvite.text = "邀请TA入驻我的朋友圈"
            binding.btnInvite.setBackgroundResource(R.drawable.bg_moments_invite_btn)
        }
    }
}
