/*
 * Handles the three buttons of the VIP limit guide prompt. The left and close buttons only dismiss
 * it. The right button dismisses it, records an AI_CHAT_GUIDE_VIP_CLICK behavior event and opens
 * VipNewActivity so a result comes back.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.manage.BehaviorTracker
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VestPromptDialog

class ChatVestLimitGuideListener(
    private val dialog: VestPromptDialog,
    private val activity: MainChatActivity
) : VestPromptDialog.TipListener {

    override fun leftClick() {
        dialog.dismiss()
    }

    override fun close() {
        dialog.dismiss()
    }

    override fun rightClick() {
        dialog.dismiss()
        // The click is tracked before the VIP page opens, so it is logged whatever the user does
        // on that page.
        BehaviorTracker.track(
            BehaviorTrigger.AI_CHAT_GUIDE_VIP_CLICK,
            "userClick",
            "聊天页",
            ""
        )
        val intent = Intent(activity, VipNewActivity::class.java)
        // REQUEST_CODE_VIP tells MainChatActivity that this launch came from the limit guide when
        // the result returns.
        activity.startActivityForResult(intent, MainChatActivity.REQUEST_CODE_VIP)
    }
}
