package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.AlbumSaver
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatPictureDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.LoveRecordCardDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.LoveRecordDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel
import kotlinx.coroutines.launch

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    companion object {
        private const val REQUEST_CODE_GALLERY = 1001
    }

    private var aIDetailsData: AIDetailsData? = null
    private var aiAdConfigId: String = ""

    private fun showUnlockModelTipDialog(unlockMode: Int) {
        val adId = AdIdGenerator.generateIdForAdGroupId()

        // Only modes 2 and 3 are handled. Any other value shows nothing and sends no request.
        when (unlockMode) {
            2 -> {
                // Mode 2 is open to VIPs and to users with the exclusive avatar frame. Mode 3
                // below checks VIP alone.
                val hasAvatarPrivilege =
                    App.isVIP() || App.userInfo.hasExclusiveAvatarFrame == true

                if (!hasAvatarPrivilege) {
                    TipDialog3(
                        this,
                        "成为钻石会员即可解锁本档，由你掌控这段关系的节奏。",
                        "去完成",
                        "与TA的对话，多一分暧昧张力。"
                    ).apply {
                        tipListener = DiamondTipListener(this, this@MainChatActivity)

                        show()
                    }
                } else {
                    // The mode is recorded before the unlock request is sent.
                    pendingUnlockMode = unlockMode
                    viewModel.chatModeUnlock(
                        aiAdConfigId.toIntOrNull() ?: 0,
                        adId,
                        unlockMode,
                        1
                    )

                }
            }

            3 -> {
                if (App.isVIP()) {
                    pendingUnlockMode = unlockMode
                    viewModel.chatModeUnlock(
                        aiAdConfigId.toIntOrNull() ?: 0,
                        adId,
                        unlockMode,
                        1
                    )
                } else {
                    TipDialog3(
                        this,
                        "开通会员即可畅享高档模型全景演绎，与TA的关系再进一步。",
                        "开通会员",
                        "比普通对话，多一层心跳。"
                    ).apply {
                        tipListener = MemberUpgradeTipListener(this, this@MainChatActivity)
                        show()
                    }

                }
            }
        }
    }

    private fun showAddPalaceDialog() {
        // V5统一解锁链路：扩容后宫
        V5UnlockManager.unlock(
            this,
            V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK,
            null,
            V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
            AdTrigger.AI_MAIN_CHAT_ADD_PALACE_UNLOCK.value
        ) { grant ->
            viewModel.haremExpand(grant.operationId, grant.resourceId)
        }

    }


    private fun showLoveRecordCardDialog() {
        // With no details loaded, aiId is 0. The unlock then gets null ids, but loveRecordGenerate
        // still gets 0.
        val aiId = aIDetailsData?.id ?: 0
        V5UnlockManager.unlock(
            this,
            V5UnlockPoint.AI_V5_LOVE_RECORD,
            if (aiId > 0) aiId else null,
            if (aiId > 0) aiId.toString() else null,
            AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value
        ) { grant ->
            viewModel.loveRecordGenerate(aiId, grant.operationId, grant.resourceId)
        }
    }

    /**
     * A null startDate is shown as an empty string. The four index items appear in the order
     * listed.
     */
    private fun showLoveRecordCardDialog(data: LoveRecordGenerateData) {
        val loveRecordCardDialog = LoveRecordCardDialog(this@MainChatActivity)
        loveRecordCardDialog.setData(
            data.acquaintanceDays,
            data.startDate ?: "",
            data.compatibilityPercentage,
            listOf<LoveRecordCardDialog.IndexItem>(
                LoveRecordCardDialog.IndexItem("情绪共鸣", data.emotionalResonancePercentage),
                LoveRecordCardDialog.IndexItem("沟通默契", data.communicationCompatibilityPercentage),
                LoveRecordCardDialog.IndexItem("价值观一致", data.valueAlignmentPercentage),
                LoveRecordCardDialog.IndexItem("未来期待", data.futureExpectationPercentage)
            )
        )
        loveRecordCardDialog.tipListener = LoveRecordCardTipListener()
        loveRecordCardDialog.show()
    }

    private var pendingSaveLayout: RelativeLayout? = null
    private var pendingUnlockMode: Int = 0
    private fun showLoveRecordDialog() {
        val loveRecordDialog: LoveRecordDialog =
            if (App.isVIP() || App.userInfo.hasPermanentDiamondMember == true) {
                LoveRecordDialog(this@MainChatActivity, 1)
            } else {
                LoveRecordDialog(this@MainChatActivity)
            }
        loveRecordDialog.tipListener = object : LoveRecordDialog.TipListener {
            override fun share() {
                val name = aIDetailsData?.aiName ?: "AI"
                val content = buildString {
                    append("快来和 $name 聊天吧！")
                    // The introduction is added on a second line only when it is non-empty. With
                    // no name, the text falls back to "AI".
                    if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                        append("\n${aIDetailsData?.introduction}")
                    }
                }
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, content)
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(shareIntent, "分享到"))
            }

            override fun sure(groupId: String) {

                AdShowManager.showRewardAd(
                    this@MainChatActivity,
                    LoveRecordRewardAdDelegate(
                        groupId,
                        this@MainChatActivity,
                        adsViewModel,
                        AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value,
                        loadingDialog
                    ) {
                        // The count goes up only through the delegate's callback after the reward
                        // ad.
                        loveRecordDialog.addNum()
                    },
                    false

                )
            }

            override fun close() {
            }

            override fun success() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                    "other",
                    "other",
                    "单人聊天页",
                    BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                    BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                    "恋爱记录解锁成功-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                    "首页",
                    ""
                )
            }

            override fun download(layout: RelativeLayout?) {
                if (layout == null) return
                // From API 29 the save goes ahead with no runtime check; below that,
                // WRITE_EXTERNAL_STORAGE must be granted first.
                if (Build.VERSION.SDK_INT >= 29) {
                    doSaveLayoutToGallery(layout)
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this@MainChatActivity,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this@MainChatActivity,
                            arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_CODE_GALLERY
                        )
                        // Only one layout is held while the permission prompt is open; a second
                        // download before the answer replaces the first.
                        pendingSaveLayout = layout
                    } else {
                        doSaveLayoutToGallery(layout)
                    }
                }
            }
        }
        // A show event is reported every time the dialog opens. The unlock-success event is sent
        // separately from success().
        loveRecordDialog.show()
        // 上报行为事件
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
            "other",
            "other",
            "单人聊天页",
            BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
            BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
            "恋爱记录解锁展示-${aIDetailsData?.id}-${aIDetailsData?.aiName ?: "null"}",
            "首页",
            ""
        )
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result is passed to ChatPictureDialog before this activity checks its
        // own request code, so both share this callback.
        ChatPictureDialog.onStoragePermissionResult(requestCode, grantResults)
        if (requestCode == REQUEST_CODE_GALLERY) {
            // An empty result array, which Android returns when the request is cancelled, is
            // treated like a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The layout is saved at most once and then cleared, so a later grant does not
                // save it again.
                pendingSaveLayout?.let { doSaveLayoutToGallery(it) }
                pendingSaveLayout = null
            } else {
                ToastUtil.showMessage("需要存储权限才能保存图片")
            }
        }
    }

    /**
     * 将布局 [layout] 转为位图后以 PNG 保存到系统相册，并 Toast 提示结果。
     */
    private fun doSaveLayoutToGallery(layout: View) {
        // The bitmap is captured before the coroutine starts, so the view is read on the calling
        // thread. Only the save waits.
        val bitmap = viewToBitmap(layout)
        if (bitmap == null) {
            ToastUtil.showMessage("布局尚未完成绘制")
            return
        }
        // The save runs in lifecycleScope, so it stops if the activity is destroyed and no toast
        // appears then.
        lifecycleScope.launch {
            val success = AlbumSaver.saveBitmap(
                this@MainChatActivity,
                bitmap,
                "love_record",
                "image/png",
                "LoveRecord",
                Bitmap.CompressFormat.PNG
            )
            ToastUtil.showMessage(if (success) "图片已保存到相册" else "保存失败，请重试")
        }
    }
}
