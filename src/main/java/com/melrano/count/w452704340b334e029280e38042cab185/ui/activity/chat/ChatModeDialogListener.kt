/*
 * Handles the chat-mode picker dialog's callbacks. A VIP-locked choice closes the picker and opens
 * the activity's VIP guide. A save stores the mode, shows a success toast and closes the dialog.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestChatModeManager
import com.melrano.count.app.ui.dialog.chat.VestChatModeDialog

class ChatModeDialogListener(
    private val dialog: VestChatModeDialog,
    private val activity: MainChatActivity
) : VestChatModeDialog.TipListener {

    override fun vipLocked() {
        // 先关掉模式选择弹窗
        dialog.dismiss()
        // 再弹 VIP 引导弹窗
        activity.showVestLimitGuideDialog()
    }

    override fun save(mode: Int) {
        // 保存新模式
        VestChatModeManager.saveSelectedMode(activity, mode)

        ToastUtil.showMessage("模式更换成功")

        // 关闭弹窗
        activity.vestChatModeDialog?.let {
            // This closes activity.vestChatModeDialog rather than the injected dialog. It is
            // skipped when that field is null or the dialog is already hidden.
            if (it.isShowing) it.dismiss()
        }
    }
}
