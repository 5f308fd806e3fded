@file:JvmName("ChatPictureDialogKt")

package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager

/**
 * 点击 AI 消息体内图片：带图URL → 弹大图；无图URL → 走 V5UnlockManager 解锁流程。
 */
fun BaseActivity<*, *>.handleChatPictureClick(
    imageUrl: String?,
    aiRoleId: Int,
    onUnlockSuccess: (UnlockGrant) -> Unit,
) {
    // An empty URL goes down the unlock path, like null.
    if (!imageUrl.isNullOrEmpty()) {
        ChatPictureDialog(this, imageUrl).apply {
            tipListener = ChatPictureDialog.TipListener { nativeAdView ->
                if (nativeAdView != null) {
                    AdShowManager.showNativeAd(
                        this@handleChatPictureClick, nativeAdView,
                        object : NativeAdStateDelegate(
                            App.adsViewModel,
                            AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                        ) {}, App.isVIP()
                    )
                }
            }
            show()
        }
    } else {
        V5UnlockManager.unlock(
            this,
            V5UnlockPoint.AI_V5_DIALOGUE_TO_IMAGE,
            aiId = aiRoleId.takeIf { it > 0 },
            resourceId = aiRoleId.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_IMAGE_UNLOCK.value,
            onUnlocked = onUnlockSuccess,
        )
    }
}
