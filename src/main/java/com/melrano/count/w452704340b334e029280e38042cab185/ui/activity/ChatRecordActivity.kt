/*
 * Hosts MessageFragment in the frame container with a back button that finishes. It uses the base
 * BaseViewModel because the activity itself requests nothing.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityChatRecordBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.message.MessageFragment

/** The chat records: the user's chats as MessageFragment lists them; a row opens its chat. */
class ChatRecordActivity : BaseActivity<ActivityChatRecordBinding, BaseViewModel>() {
    override fun getViewBinding() = ActivityChatRecordBinding.inflate(layoutInflater)
    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initData() {
        // After recreation the fragment manager restores the list, so it is added once.
        if (supportFragmentManager.findFragmentById(R.id.frame) == null) {
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of this transaction not being restored later.
            supportFragmentManager.beginTransaction().add(R.id.frame, MessageFragment()).commitAllowingStateLoss()
        }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }
}
