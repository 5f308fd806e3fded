package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.common.base.BaseActivity
import com.melrano.count.app.common.utils.ToastUtil
import com.melrano.count.app.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.app.data.model.remote.role.AlbumListData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.data.model.remote.vest.VestChatModeData
import com.melrano.count.app.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.BehaviorTracker
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestChatModeManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VestPromptDialog
import com.melrano.count.app.ui.dialog.chat.ChangeClothesDialog
import com.melrano.count.app.ui.dialog.chat.ChangeModelDialog
import com.melrano.count.app.ui.dialog.chat.ChatModelGuideDialog
import com.melrano.count.app.ui.dialog.chat.VestChatModeDialog
import com.melrano.count.app.viewmodel.chat.ChatViewModel
import kotlinx.coroutines.launch

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private var vestChatModeDialog: VestChatModeDialog? = null
    private var vestChatModeLoading = false
    private var vestLimitGuideDialog: VestPromptDialog? = null
    private var vestLocalSentCount = 0
    private var vestGuideTriggered = false


    private lateinit var aiAdConfigId: String
    private var aIDetailsData: AIDetailsData? = null



    /**
     * 弹出“对话遇限提示框”
     */
    private fun showChatModelGuideDialog() {
        val chatModelGuideDialog = ChatModelGuideDialog(this@MainChatActivity)
        chatModelGuideDialog.setTipListener(object :
            ChatModelGuideDialog.TipListener {
            override fun confirm() {
                showVestChangeModelDialog()
            }

            override fun cancel() {
                // 无操作
            }
        })
        chatModelGuideDialog.show()
    }

    private fun loadVestChatMode() {
        // One load at a time. The flag is shared with showVestChangeModelDialog, so a call made
        // while either load is running returns without doing anything.
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            VestChatModeManager.load()
            // Counters restart only after the load finishes, so the guide logic counts against the
            // newly loaded mode data.
            vestLocalSentCount = 0
            vestGuideTriggered = false
            vestChatModeLoading = false
        }
    }

    private fun showVestChangeModelDialog() {
        // The cached mode data is shown right away. The network is used only when nothing is
        // cached.
        val cached = VestChatModeManager.cached()
        if (cached != null) {
            showVestModeDialog(cached)
            return
        }
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            val loaded = VestChatModeManager.load()
            // The flag is cleared before the lifecycle check, so a later tap can retry even if
            // this activity was closing.
            vestChatModeLoading = false
            if (isFinishing || isDestroyed) return@launch
            // A failed load shows a toast and opens no dialog.
            if (loaded == null) {
                ToastUtil.showMessage("模式信息获取失败，请稍后重试")
                return@launch
            }
            showVestModeDialog(loaded)
        }
    }

    private fun showVestModeDialog(data: VestChatModeData) {
        if (isFinishing || isDestroyed) return
        // Prevents stacking a second mode dialog while one is already visible.
        if (vestChatModeDialog?.isShowing == true) return
        vestChatModeDialog = VestChatModeDialog(this, data).apply {
            setTipListener(VestModeTipListener(this, this@MainChatActivity))
        }
        vestChatModeDialog?.show()
    }

    private fun showVestLimitGuideDialog() {
        if (isFinishing || isDestroyed) return
        if (vestLimitGuideDialog?.isShowing == true) return
        vestLimitGuideDialog = VestPromptDialog(
            this,
            "想要更沉浸的对话吗",
            "切换VIP专属模式，更懂对话节奏\n更懂你的AI，仅限会员专属",
            "返回原模型",
            "开通会员解锁"
        ).apply {
            setTipListener(VestLimitTipListener(this, this@MainChatActivity))
        }
        // The show event is tracked only after the guard checks have passed and the dialog is
        // actually shown.
        vestLimitGuideDialog?.show()
        BehaviorTracker.track(
            trigger = BehaviorTrigger.AI_CHAT_GUIDE_DIALOG_SHOW,
            eventSource = "userInto",
            eventSourceContent = "聊天页",
            eventTargetContent = "",
        )
    }

    private fun showChangeModelDialog(chatModeUnlockData: ChatModeUnlockData?) {
        // With no unlock data, the data is requested from the view model instead.
        // pendingShowChangeModel stops repeated taps from sending duplicate requests.
        if (chatModeUnlockData == null) {
            if (pendingShowChangeModel) return
            pendingShowChangeModel = true
            // A non-numeric aiAdConfigId is sent as 0. Reading aiAdConfigId before it is assigned
            // throws.
            getViewModel().chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            return
        }
        changeModelDialog = ChangeModelDialog(this, chatModeUnlockData).apply {
            setTipListener(object : ChangeModelDialog.TipListener {
                // Type 2 is labelled "无限制", type 3 "爱意", and anything else gets an empty label.
                // For example, id 12 with type 3 gives "点击未解锁模式-12-<aiName>-爱意"; a null id or name
                // renders as "null".
                override fun lookAds(type: Int) {
                    getViewModel().behaviorAdd(
                        trigger = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                        clickEvent = "other",
                        eventSource = "userClick",
                        eventSourceContent = "单人聊天页",
                        eventTargetContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        extJson = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        refferPageName = "点击未解锁模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${if(type == 2) "无限制" else if(type == 3) "爱意" else ""}",
                        currentPageName = "首页",
                        ""
                    )
                    // A second event with eventSource "other" is logged for the same click before
                    // the unlock tip is shown.
                    getViewModel().behaviorAdd(
                        trigger = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                        clickEvent = "other",
                        eventSource = "other",
                        eventSourceContent = "单人聊天页",
                        eventTargetContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        extJson = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        refferPageName = "更换模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${if(type == 2) "无限制" else if(type == 3) "爱意" else ""}",
                        currentPageName = "首页",
                        ""
                    )
                    showUnlockModelTipDialog(type)
                }

                override fun button(type: Int) {
                    getViewModel().behaviorAdd(
                        trigger = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                        clickEvent = "other",
                        eventSource = "userClick",
                        eventSourceContent = "单人聊天页",
                        eventTargetContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        extJson = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        refferPageName = "模式点击保存-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${if(type == 2) "无限制" else if(type == 3) "爱意" else ""}",
                        currentPageName = "首页",
                        ""
                    )

                    // Type 3 costs coins per message, so the save waits for explicit confirmation.
                    // Cancelling leaves the change-model dialog open.
                    if (type == 3) {
                        // 需要消耗“10个心动币”
                        val window2 = TipDialog3(
                            this@MainChatActivity, "当前模型每条消息需消耗10个心动币,\n确认使用该模型吗?", "确定"
                        )
                        window2.setTipListener(object : TipDialog3.TipListener {
                            override fun confirm() {
                                getViewModel().chatModeSave(
                                    aiAdConfigId.toIntOrNull() ?: 0,
                                    type
                                )
                                // The model dialog closes only after the save has been requested.
                                changeModelDialog?.dismiss()
                            }

                            override fun cancel() {
                                // 点击取消 不关闭弹窗
                            }
                        })
                        window2.show()
                    } else {
                        getViewModel().chatModeSave(
                            aiAdConfigId.toIntOrNull() ?: 0,
                            type
                        )
                        changeModelDialog?.dismiss()
                    }
                }

                override fun close() {
                    // 点击关闭
                }

            })
        }
        changeModelDialog?.show()
        getViewModel().behaviorAdd(
            trigger = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
            clickEvent = "other",
            eventSource = "other",
            eventSourceContent = "单人聊天页",
            eventTargetContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            extJson = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            refferPageName = "更换模式弹窗展示-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
            currentPageName = "首页",
            ""
        )
    }  //点击更换衣服


    private fun openChangeClothes() {
        // The album list is requested only inside runIfCustomRoleSupported.
        runIfCustomRoleSupported {
            getViewModel().privateAlbumList(aiAdConfigId)
        }
    }


    private fun unlockAndSaveDress(bgUrl: String) {
        // A blank URL would save nothing, so no unlock is started for it.
        if (bgUrl.isBlank()) return
        // aiId is passed as null when the id is not numeric, while the save below sends 0 in that
        // case.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_DRESS_CHANGE,
            aiId = aiAdConfigId.toIntOrNull(),
            null,
            trigger = AdTrigger.AI_MAIN_CHAT_CHANGE_CLOTHES_UNLOCK.value,
        ) { grant ->
            if (grant.operationId.isBlank()) {
                ToastUtil.showMessage("解锁信息已失效，请退出重进")
                return@unlock
            }
            // The loading dialog is shown before the save request.
            loadingDialog.show()
            getViewModel().dressChangeSave(
                aiAdConfigId.toIntOrNull() ?: 0,
                bgUrl,
                grant.resourceId,
                grant.operationId
            )
        }
    }

    //更换衣服弹窗
    private fun showChangeClothesDialog(dataBean: List<AlbumListData>) {
        changeClothesDialog = ChangeClothesDialog(this, dataBean).apply {
            setTipListener(object : ChangeClothesDialog.TipListener {
                override fun close() {
                }

                override fun select(data: AlbumListData) {
                    // The clothes dialog is closed before the unlock flow starts.
                    changeClothesDialog?.dismissForSelect()
                    unlockAndSaveDress("${data.imageUrl}")
                }

                override fun showNativeAdView(nativeAdView: FrameLayout) {
                }
            })
        }
        changeClothesDialog?.show()
    }



    //通过chatModeGet 动态显示更换模型弹窗
    private var pendingShowChangeModel = false

    private var changeModelDialog: ChangeModelDialog? = null        //更换模型弹窗
    private var changeClothesDialog: ChangeClothesDialog? = null    //更换衣服弹窗

}
