/*
 * Requests the invite info on start and shows the code and invited count from it. A tap then opens
 * InviteDialog with the code and share URL.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityInviteBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InviteDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine.InviteViewModel

/** Inviting friends: the user's code and how many it brought; the card (InviteDialog) shares, copies and saves it. */
class InviteActivity : BaseActivity<ActivityInviteBinding, InviteViewModel>() {
    override fun getViewBinding() = ActivityInviteBinding.inflate(layoutInflater)
    override fun getViewModelClass() = InviteViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        viewModel.inviteInfo()
    }

    override fun initObserver() {
        viewModel.inviteInfoResult.observe(this) {
            binding.inviteCode.text = it.inviteCode
            binding.invitedCount.text = "已邀请 ${it.invitedCount} 人"
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.btnInvite.setOnClickListener {
            // Until the info has loaded, the tap does nothing, because the dialog needs the loaded
            // code and URL.
            val info = viewModel.inviteInfoResult.value ?: return@setOnClickListener
            // A null code or URL becomes an empty string, so the dialog is always built.
            InviteDialog(this, info.inviteCode.orEmpty(), info.shareUrl.orEmpty()).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards every permission result with its request code to InviteDialog's companion
        // handler, since a dialog does not receive the activity's permission callback itself.
        InviteDialog.onStoragePermissionResult(requestCode, grantResults)
    }
}
