package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.BehaviorTracker
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.chat.MainChatAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GiftPlayDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VipTipDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatInteractionDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel
import java.util.UUID

// This file is an excerpt of MainChatActivity. It holds the chat page's unlock flows,
// the gift, punishment, VIP and currency dialogs, and the handling of purchase results.
// Members used here that are declared in other parts of the class:
//   val adsViewModel: AdsViewModel
//   private fun refreshPunishAfterUnlock(data: GiftData, dialog: Dialog, aiId: Int, gender: Int)
//   private fun onMessageSent()
//   private fun loadVestChatMode()
//   private fun resetInactivityTimer()
class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    internal var aIDetailsData: AIDetailsData? = null
    private var giftConfigList: GiftConfigData? = null
    private lateinit var messages: MutableList<MessageListRequest>
    private var mainChatAdapter: MainChatAdapter? = null
    private var message: MessageListRequest? = null
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private var sending = false
    internal var aiAdConfigId: String = ""

    private fun sendMessageDirectly(msg: String) {
        // The keyboard is hidden before the unlock starts, so it closes even when the unlock is
        // not granted.
        hideKeyboard()
        val id = aIDetailsData?.id ?: 0
        // The text is captured here because the callback may run after this method returns.
        val toSend = msg
        // When the AI details are not loaded, id is 0 and resourceId goes as null rather than 0.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
            resourceId = if (id > 0) id else null,
            scene = AdTrigger.AI_SELECT_FIRST_UNLOCK.value,
        ) { unlockResult ->
            message = MessageListRequest(
                role = "user",
                content = toSend
            ).also { messages.add(it) }
            // The sending flag and the user message are set only inside the unlock callback, so a
            // message that is not unlocked never appears in the list and never reaches the view
            // model.
            sending = true
            // A null or blank operationId from the unlock result is replaced by a fresh random
            // UUID, so every send carries a non-empty, distinct operation id.
            viewModel.singleChatCompletions(
                aiId = id,
                content = toSend,
                operationId = unlockResult.operationId?.takeIf { it.isNotBlank() }
                    ?: UUID.randomUUID().toString(),
                sourceEventId = unlockResult.resourceId
            )
            mainChatAdapter?.setData(messages)
            mainChatAdapter?.notifyDataSetChanged()
            // The list has just gained the user message, so size - 1 is at least 0 and points at
            // that message.
            binding.recyclerView.scrollToPosition(messages.size - 1)
            resetInactivityTimer()
            onMessageSent()
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.messageInput.windowToken, 0)
    }

    private fun showAddHaremDialog() {
        // toIntOrNull gives a null resourceId when aiAdConfigId is empty or not numeric, while
        // sourceEventId always gets the raw string.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            resourceId = aiAdConfigId.toIntOrNull(),
            sourceEventId = aiAdConfigId,
            scene = AdTrigger.AI_MAIN_CHAT_ADD_HAREM_ADS.value,
        ) { unlockResult ->
            viewModel.haremJoin(
                aiKey = aiAdConfigId,
                operationId = unlockResult.operationId.orEmpty(),
                sourceEventId = unlockResult.resourceId?.takeIf { it.isNotBlank() } ?: aiAdConfigId
            )
        }
    }

    private var unlockDialog: UnlockDialog? = null

    private fun showUnlockDialog() {
        // Each call builds a new dialog and replaces the previous reference.
        unlockDialog = UnlockDialog(
            this,
            aIDetailsData?.continueChatPopup,
            false
        )
        unlockDialog?.setTipListener(object : UnlockDialog.TipListener {
            override fun loadNativeAd(nativeAdView: FrameLayout) {

            }

            override fun close() {
                // 充值解锁弹框关闭事件
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RENEW_ADS_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "续费解锁弹窗",
                    "弹框关闭",
                    "",
                    "",
                    "首页",
                    ""
                )
            }

            override fun sure(adGroupId: String, lookAdNum: Int) {
                // 充值解锁解锁按钮点击事件
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RENEW_ADS_DIALOG_CLICK.value,
                    "other",
                    "userClick",
                    "续费解锁弹窗",
                    "解锁视频点击",
                    "",
                    "",
                    "首页",
                    ""
                )
                // The unlock detail is recorded as "continue" with the dialog's adGroupId only
                // from the reward callback.
                AdShowManager.showRewardAd(
                    this@MainChatActivity,
                    UnlockSureRewardAdStateDelegate(
                        adGroupId,
                        lookAdNum,
                        this@MainChatActivity,
                        adsViewModel,
                        AdTrigger.AI_AGAIN_UNLOCK.value,
                        loadingDialog
                    ) {
                        viewModel.contentAiAdUnlockDetailAdd(
                            aiAdConfigId,
                            "continue",
                            adGroupId,
                            "continue_chat"
                        )
                    },
                    false
                )
            }
        })
        // 充值解锁渲染事件
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RENEW_ADS_DIALOG_SHOW.value,
            "other",
            "userInto",
            "续费解锁弹窗",
            "解锁弹框展示",
            "",
            "",
            "首页",
            ""
        )
        unlockDialog?.show()
    }

    private fun showGoVipDialog() {
        val dialog = VipTipDialog(this)
        dialog.setTipListener(object : VipTipDialog.TipListener {
            override fun showNativeAdView(nativeAdView: FrameLayout) {

            }

            override fun close() {

            }

            override fun goVIP() {
                startActivity(Intent(this@MainChatActivity, VipNewActivity::class.java))
            }
        })
        dialog.show()
    }

    /**
     * 弹框提示需要解锁功能
     */
    private fun showChatUnlocDialog(type: Int) {
        // This value is shadowed inside sure, where the dialog passes its own adGroupId.
        val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()
        ChatUnlockDialog(context = this@MainChatActivity, type = type).apply {
            setTipListener(object : ChatUnlockDialog.TipListener {
                override fun videoPlayNums(nums: Int) {
                    // The video play count reported by the dialog is persisted under spKeyVideo.
                    SpUtil.putInt(spKeyVideo, nums)
                }

                override fun close() {
                    // 充值解锁弹框关闭事件
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_FREE_ADS_DIALOG_CLOSE.value,
                        "other",
                        "userClose",
                        "免费解锁弹窗",
                        "弹框关闭",
                        "",
                        "",
                        "首页",
                        ""
                    )
                }

                override fun sure(adGroupId: String) {
                    // 充值解锁解锁按钮点击事件
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_FREE_ADS_DIALOG_CLICK.value,
                        "other",
                        "userClick",
                        "免费解锁弹窗",
                        "解锁视频点击",
                        "",
                        "",
                        "首页",
                        ""
                    )
                    AdShowManager.showRewardAd(
                        this@MainChatActivity,
                        UnlockSureRewardAdStateDelegate(
                            adGroupId,
                            null,
                            this@MainChatActivity,
                            adsViewModel,
                            AdTrigger.AI_FREE_UNLOCK.value,
                            loadingDialog
                        ) {
                            viewModel.contentAiAdUnlockDetailAdd(
                                aiAdConfigId,
                                "free",
                                adGroupId,
                                when (type) {
                                    1 -> "activeGreeting"
                                    2 -> "activeGreeting"
                                    3 -> "activeGreeting"
                                    4 -> "activeGreeting"
                                    else -> ""
                                },
                                when (type) {
                                    1 -> BehaviorTrigger.AI_ACTIVE_GREETING_UNLOCK_SUCCESS.value
                                    2 -> BehaviorTrigger.AI_ACTIVE_VOICE_UNLOCK_SUCCESS.value
                                    3 -> BehaviorTrigger.AI_ACTIVE_VIDEO_UNLOCK_SUCCESS.value
                                    4 -> BehaviorTrigger.AI_ACTIVE_PHOTO_UNLOCK_SUCCESS.value
                                    else -> ""
                                }
                            )
                        },
                        false
                    )
                }
            })
        }.show()
    }

    /**
     * 解锁关闭弹框提示开通会员
     */
    internal fun showVipDialogAfterUnlockClose() {
        ArrearsNoticeDialog(this).apply {
            setTipListener(object : ArrearsNoticeDialog.TipListener {
                override fun showNativeAdView(nativeAdView: FrameLayout) {

                }

                // Trying VIP leads on to the VIP tip dialog, which opens VipNewActivity.
                override fun goTryVip() {
                    showGoVipDialog()
                }

                override fun close() {
                    dismiss()
                }
            })
        }.show()
    }

    /**
     * 余额不足显示弹窗
     */
    private fun showInsufficientAmountDialog() {
        InsufficientAmountDialog(this).apply {
            setTipListener(object : InsufficientAmountDialog.TipListener {
                override fun showNativeAdView(nativeAdView: FrameLayout) {

                }

                override fun close() {

                }

                // The purchase dialog guards itself, so tapping here while it is already showing
                // does nothing.
                override fun button() {
                    showPurchaseCurrencyialog()
                }
            })
        }.show()
    }

    /**
     * 购买充值
     */
    internal fun showPurchaseCurrencyialog() {

        // 防止弹窗重复
        if (purchaseCurrencyDialog?.isShowing == true) {
            return
        }
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this).apply {
            setTipListener(object : PurchaseCurrencyDialog.TipListener {
                override fun close() {

                }

                override fun clickPackage(dataBean: CurrencyPackageBean?) {
                    val intent = Intent(this@MainChatActivity, VipPayActivity::class.java)
                    // When dataBean is null, toString turns these extras into the text "null", and
                    // the title falls back to "0心动币".
                    intent.putExtra("priceId", dataBean?.id.toString())
                    intent.putExtra("price", dataBean?.price.toString())
                    intent.putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                    intent.putExtra("purchaseSource", "V5_COIN")
                    // Request code 1001 must match the purchase branch in onActivityResult.
                    startActivityForResult(intent, 1001)
                }

                override fun selectPackage(dataBean: CurrencyPackageBean?) {

                }
            })
        }

        purchaseCurrencyDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The dialog is dismissed and dropped only on success. On cancel it stays open, and the
        // next call builds a new one instead of reusing a dismissed instance.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            purchaseCurrencyDialog?.dismiss()
            purchaseCurrencyDialog = null
        }

        // A successful 1002 result reloads the vest chat mode so the unlimited mode takes effect
        // right away.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            ToastUtil.showMessage("已解锁无限制模式")
            BehaviorTracker.track(
                BehaviorTrigger.AI_CHAT_GUIDE_PAY_SUCCESS,
                "other",
                "聊天页",
                ""
            )
            loadVestChatMode()
        }
    }

    /**
     * 显示游戏类型选择弹窗
     */
    private fun showPunishmentGameDialog() {
        // The AI id falls back to 0 when details are missing, and that 0 then goes into the
        // dialog, the unlock call and the stored key.
        val aiId = aIDetailsData?.id ?: 0
        val gender = aIDetailsData?.gender ?: 0
        // A gender of 0, including the fallback when details are missing, selects the punishM
        // list. Any other value selects punishF.
        val punishList: List<GiftData>? =
            if (gender == 0) giftConfigList?.punishM else giftConfigList?.punishF
        val dialog = ChatInteractionDialog(
            this,
            gender,
            aiId.toString(),
            punishList
        )

        dialog.setGiftClickListener { gift ->
            if (gift.lock) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.value,
                    "other",
                    "other", "单人聊天页",
                    BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                    BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                    "惩罚游戏解锁-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${gift.giftName}",
                    "首页",
                    ""
                )
                V5UnlockManager.unlock(
                    activity = this,
                    point = V5UnlockPoint.AI_V5_PUNISH_GAME,
                    resourceId = aiId,
                    sourceEventId = gift.id,
                    scene = AdTrigger.AI_MAIN_CHAT_PUNISHMENT_GAME_UNLOCK.value,
                ) {
                    // 解锁成功记录
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.value,
                        "other",
                        "other", "单人聊天页",
                        BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                        BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                        "惩罚游戏解锁成功-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${gift.giftName}",
                        "首页",
                        ""
                    )
                    // The key combines gender, AI id and gift id, so gender 1, AI 12 and gift 7
                    // give "gift_unlock_1_12_7". An unlock therefore stays tied to that one AI and
                    // gender.
                    SpUtil.putBoolean(
                        this,
                        "gift_unlock_${gender}_${aiId}_${gift.id}",
                        true
                    )
                    // The flag is written before refreshPunishAfterUnlock, so the stored state
                    // already marks this gift unlocked when the refresh runs.
                    refreshPunishAfterUnlock(gift, dialog, aiId, gender)
                }
            } else {
                // Dismiss the list dialog then play directly with the gift's effectUrl.
                dialog.dismiss()
                // The list dialog is dismissed first, so the effect plays on its own above the
                // chat.
                GiftPlayDialog(
                    this,
                    gift.effectUrl
                ).show()
            }
        }
        dialog.show()
    }

}
