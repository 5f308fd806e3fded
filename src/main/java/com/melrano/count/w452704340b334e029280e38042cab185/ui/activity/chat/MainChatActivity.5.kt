package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import com.melrano.count.app.R
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.app.common.base.BaseActivity
import com.melrano.count.app.common.utils.CustomerUtils
import com.melrano.count.app.common.utils.IntimacyConfigUtil
import com.melrano.count.app.common.utils.SpUtil
import com.melrano.count.app.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.app.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.chat.ChatSettingsData
import com.melrano.count.app.data.model.remote.system.GiftConfigData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.RankingActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.ChangeNameActivity
import com.melrano.count.app.ui.adapter.chat.MainChatAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GiftPlayDialog
import com.melrano.count.app.ui.dialog.handleChatPictureClick
import com.melrano.count.app.ui.dialog.chat.ChatGiftDialog
import com.melrano.count.app.ui.dialog.chat.IntimacyExplanationDialog
import com.melrano.count.app.viewmodel.chat.ChatViewModel
import java.io.Serializable

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private var mainChatAdapter: MainChatAdapter? = null

    /**
     * This is set when the online reward is claimed.
     */
    private var isTimerReceive = false
    /**
     * The online-reward tap does nothing until this is true.
     */
    private var isTimerCompleted = false

    private var mediaPlayer: MediaPlayer? = null
    /**
     * This is the msgId of the voice message last requested or playing. It is null after playback
     * is stopped by a repeat tap.
     */
    private var currentPlayingMsgId: String? = null

    var aIDetailsData: AIDetailsData? = null
    var aiAdConfigId: String? = null

    private var giftConfigList: GiftConfigData? = null
    private var isRewardUp = false
    /**
     * While true, neither the editor action nor the more-menu button sends another message.
     */
    private var sending = false
    private var chatSettings: ChatSettingsData? = null
    /**
     * This is set when the settings screen is opened. The result callback re-queries settings only
     * while it is true.
     */
    private var chatSettingsDirty = false

    private val transferLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Only a successful transfer refreshes the role details and assets. A cancel or any
            // other result code changes nothing.
            viewModel.getAIChatRole(aiAdConfigId)
            viewModel.assetsGet()
        }
    }

    private val chatSettingLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val data = result.data ?: return@registerForActivityResult
        val returnedId = data.getStringExtra(ChatSettingActivity.EXTRA_AI_AD_CONFIG_ID)
        // Settings are re-queried only on RESULT_OK with a non-empty returned id that equals the
        // current aiAdConfigId, and only while chatSettingsDirty is set. A result carrying another
        // role's id, or no id at all, leaves the cached chatSettings as they are.
        if (!returnedId.isNullOrEmpty() && returnedId == aiAdConfigId && chatSettingsDirty) {
            viewModel.chatConfigQuery(aiAdConfigId)
        }
    }

    override fun initClick() {
        // The base class's click setup runs before this screen's own listeners are attached.
        super.initClick()

        binding.guideLayout.setOnClickListener {
            binding.guideLayout.visibility = View.GONE
        }

        binding.back.setOnClickListener {
            finish()
        }
        // This listener is attached only if mainChatAdapter already exists when initClick runs. A
        // null adapter here silently leaves every item callback below unhandled, so the adapter
        // has to be created before this method is called.
        mainChatAdapter?.setOnItemClickListener(object : MainChatAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: MessageListRequest?) {
            }

            override fun onPlayTipClick(
                type: MainChatAdapter.PlayTipType,
                dataBean: MessageListRequest?
            ) {
                // The match is on the enum constant's name as a string. Renaming a PlayTipType
                // constant makes its tap fall through every branch and do nothing, with no compile
                // error.
                when (type.name) {
                    "LOVE_RECORD" ->
                        showLoveRecordCardDialog()

                    "MOMENTS" -> {
                        openRoleCenter(3)
                    }

                    "HAREM" -> {
                        viewModel.behaviorAdd(
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            sourceType = "other",
                            actionType = "userClick",
                            pageName = "单人聊天页",
                            functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            remark = "点击聊天添加后宫-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            pageAddress = "首页", requestData = ""
                        )
                        startAddHarem()
                    }

                    "PRIVATE_ALBUM" -> {
                        openRoleCenter(2)
                    }

                    "PUNISHMENT_GAME" -> {
                        viewModel.behaviorAdd(
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            sourceType = "other",
                            actionType = "userClick",
                            pageName = "单人聊天页",
                            functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            remark = "点击聊天栏惩罚游戏-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            pageAddress = "首页", requestData = ""
                        )
                        showPunishmentGameDialog()
                    }

                    "OUTFIT_CHANGE" -> {
                        openChangeClothes()
                    }

                    "INTIMATE_SCENE" ->
                        startActivity(
                            Intent(
                                this@MainChatActivity,
                                MainActivity::class.java
                            ).putExtra("extra_go_to_square", true)
                        )

                    "CHANGE_MODEL" -> {
                        viewModel.behaviorAdd(
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            sourceType = "other",
                            actionType = "userClick",
                            pageName = "单人聊天页",
                            functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            remark = "点击快捷回复切换对话模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            pageAddress = "首页", requestData = ""
                        )
                        showVestChangeModelDialog()
                    }

                    "INTIMACY" -> {
                        // A fresh ad id is created for each tap. The same id goes to the reward
                        // delegate and to intimacyBoostByAd, so the boost is tied to this ad
                        // showing.
                        val adId = AdIdGenerator.generateIdForAdGroupId()
                        AdShowManager.showRewardAd(
                            this@MainChatActivity,
                            object : RewardAdStateDelegate(
                                adId,
                                adsViewModel,
                                AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
                                loadingDialog,
                                { viewModel.intimacyBoostByAd(aiAdConfigId, adId) }
                            ) {}, false
                        )
                    }

                    "VIP" -> {
                        viewModel.behaviorAdd(
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            sourceType = "other",
                            actionType = "userClick",
                            pageName = "单人聊天页",
                            functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            remark = "点击快捷回复开通会员-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            pageAddress = "首页", requestData = ""
                        )
                        startActivity(Intent(this@MainChatActivity, VipNewActivity::class.java))
                    }

                    "RANKING" -> {
                        startActivity(
                            Intent(
                                this@MainChatActivity,
                                RankingActivity::class.java
                            ).apply { aiAdConfigId?.let { putExtra("aiAdConfigId", it) } }
                        )
                    }

                    "PHOTO" -> {
        
                            runIfCustomRoleSupported {
                                startActivity(Intent(this@MainChatActivity, GroupPhotoActivity::class.java))
                            }

                    }
                }


            }

            override fun onPlayVoiceClick(position: Int, dataBean: MessageListRequest?) {
                val msgId = dataBean?.msgId
                // A message with a null or empty msgId never triggers playback or stop.
                if (!TextUtils.isEmpty(msgId)) {
                    // Three cases start a new TTS request: no player exists, nothing is playing,
                    // or a different message was tapped. A second tap on the message that is
                    // currently playing stops playback instead.
                    if (mediaPlayer == null || !mediaPlayer!!.isPlaying || currentPlayingMsgId != msgId) {
                        // The id is recorded before the request, so the next tap can tell whether
                        // it targets the same message.
                        currentPlayingMsgId = msgId
                        loadingDialog.show()
                        viewModel.chatTts(aiAdConfigId, dataBean?.content.toString(), msgId.toString())
                    } else {
                        releaseMediaPlayer()
                        currentPlayingMsgId = null
                        // The whole list is redrawn so the stopped message no longer shows as
                        // playing.
                        mainChatAdapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onClickChangeName() {
                super.onClickChangeName()
                // 亲密度达到 2 级才可修改专属身份
                if (IntimacyConfigUtil.getCurrentStageLevel(aIDetailsData?.intimacyValue ?: 0) >= 2){
                    val intent = Intent(this@MainChatActivity, ChangeNameActivity::class.java)
                    // The extras are typed Any?, and the when below picks the putExtra overload
                    // that matches the runtime type. A null value matches no branch, so a missing
                    // name or avatar is simply left out of the intent rather than sent as null.
                    val extras = arrayOf<Pair<String, Any?>>(
                        "aiAdConfigId" to aiAdConfigId,
                        "aiAdConfigName" to aIDetailsData?.aiName,
                        "aiAdConfigImg" to aIDetailsData?.avatar
                    )
                    for ((key, value) in extras) {
                        when (value) {
                            is String -> intent.putExtra(key, value)
                            is Int -> intent.putExtra(key, value)
                            is Long -> intent.putExtra(key, value)
                            is Boolean -> intent.putExtra(key, value)
                            is Float -> intent.putExtra(key, value)
                            is Double -> intent.putExtra(key, value)
                            is Bundle -> intent.putExtra(key, value)
                            is Serializable -> intent.putExtra(key, value)
                        }
                    }
                    startActivity(intent)
                }else{
                    ToastUtil.showMessage("亲密度不够哦")
                }

            }

            override fun onChatPictureClick(position: Int, dataBean: MessageListRequest?) {
                // The persona id falls back to 0 when the role details are absent.
                val personaId = aIDetailsData?.id ?: 0
                handleChatPictureClick(
                    activity = this@MainChatActivity,
                    imageUrl = dataBean?.imageUrl,
                    personaId = personaId
                ) { unlockResult ->
                    showLoadingDialog()
                    // A missing or non-numeric msgId is sent as message id 0.
                    viewModel.imageGenerationCreate(
                        messageId = dataBean?.msgId?.toLongOrNull() ?: 0L,
                        personaId = personaId,
                        transactionId = unlockResult.operationId,
                        resourceId = unlockResult.resourceId
                    )
                }
            }

        })

        binding.headImgCard.setOnClickListener {
            openRoleCenter()
        }

        // Tapping outside any control dismisses the keyboard.
        binding.root.setOnClickListener {
            hideKeyboard()
        }

        binding.exclusiveIdentity.setOnClickListener {
            val intent = Intent(this@MainChatActivity, ChangeNameActivity::class.java)
            // This uses the same typed dispatch as the change-name callback: null values match no
            // branch and are left out. Unlike that path, this button has no intimacy-level check.
            val extras = arrayOf<Pair<String, Any?>>(
                "aiAdConfigId" to aiAdConfigId,
                "aiAdConfigName" to aIDetailsData?.aiName,
                "aiAdConfigImg" to aIDetailsData?.avatar
            )
            for ((key, value) in extras) {
                when (value) {
                    is String -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    is Long -> intent.putExtra(key, value)
                    is Boolean -> intent.putExtra(key, value)
                    is Float -> intent.putExtra(key, value)
                    is Double -> intent.putExtra(key, value)
                    is Bundle -> intent.putExtra(key, value)
                    is Serializable -> intent.putExtra(key, value)
                }
            }
            startActivity(intent)
        }
        binding.addHarem.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击顶部添加后宫-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            startAddHarem()
        }

        binding.menu.setOnClickListener {
            // Tapping the menu button toggles the top menu between VISIBLE and GONE. INVISIBLE is
            // never used.
            if (binding.topMenu.visibility == View.GONE) {
                binding.topMenu.visibility = View.VISIBLE
            } else {
                binding.topMenu.visibility = View.GONE
            }
        }

        binding.messageInput.setOnEditorActionListener { _, actionId, event ->
            val isEnterKey =
                actionId == EditorInfo.IME_ACTION_SEND || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)

            if (isEnterKey) {
                val msg = binding.messageInput.text?.toString()?.trim()

                // Text that is empty after trimming is not sent. While sending is true the text
                // stays in the box instead of being cleared.
                if (!msg.isNullOrEmpty() && !sending) {
                    sendMessageDirectly(msg)
                    binding.messageInput.text?.clear()
                }
                // Send and Enter are always consumed, even when nothing is sent because the text
                // is blank or a send is in flight. This keeps the IME from acting on the key
                // itself.
                return@setOnEditorActionListener true
            }
            false
        }

        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The more-menu icon follows the input: it switches between its send and menu looks as
            // text appears or is cleared.
            override fun afterTextChanged(s: Editable?) {
                // 输入框文本变化时更新更多菜单图标
                updateMoreMenuIcon()
            }
        })

        binding.inspiration.setOnClickListener {
            // The bottom menu is hidden and the more-menu icon refreshed first, so only the
            // inspiration panel can be open.
            hideKeyboard()
            binding.bottomMenu.visibility = View.GONE
            updateMoreMenuIcon()
            if (binding.inspirationLayout.visibility == View.GONE) {
                binding.inspiration.setImageResource(R.drawable.ic_more_send_true)
                binding.inspirationLayout.visibility = View.VISIBLE
                // The loader shows and the list stays hidden until inspiration replies are
                // requested and returned.
                binding.inspirationLoading.visibility = View.VISIBLE
                binding.inspirationRecyclerView.visibility = View.GONE
                viewModel.chatInspireReplies(aiAdConfigId)
            } else {
                binding.inspiration.setImageResource(R.drawable.ic_more_send)
                binding.inspirationLayout.visibility = View.GONE
            }

        }
        binding.moreMenu.setOnClickListener {
            // 检查输入框是否有文本
            val hasText = hasInputText()
            
            // The button has two roles. With text present it sends, with the same blank and
            // in-flight guards as the editor action. With no text it toggles the bottom menu.
            if (hasText) {
                // 有文本时：执行发送功能
                val msg = binding.messageInput.text?.toString()?.trim()
                if (!msg.isNullOrEmpty() && !sending){
                    sendMessageDirectly(msg)
                    binding.messageInput.text?.clear()
                }
            } else {
                // 无文本时：切换底部菜单
                viewModel.behaviorAdd(
                    behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                    sourceType = "other",
                    actionType = "userClick",
                    pageName = "单人聊天页",
                    functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                    moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                    remark = "点击更多功能-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                    pageAddress = "首页", requestData = ""
                )
                // The keyboard and the inspiration panel are closed first, so the bottom menu
                // never shows together with either of them.
                hideKeyboard()
                binding.inspiration.setImageResource(R.drawable.ic_more_send)
                binding.inspirationLayout.visibility = View.GONE
                if (binding.bottomMenu.visibility == View.GONE) {
                    // The icon reflects the menu state: ic_show_menu while the menu is open,
                    // ic_square_add while it is closed.
                    binding.moreMenu.setImageResource(R.drawable.ic_show_menu)
                    binding.bottomMenu.visibility = View.VISIBLE
                } else {
                    val resId = R.drawable.ic_square_add
                    binding.moreMenu.setImageResource(resId)
                    binding.bottomMenu.visibility = View.GONE
                }
            }
        }
        binding.ivGift.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击礼物-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            // The id falls back to 0 while the role details are not yet loaded. The gift dialog
            // and the unlock key then both use 0.
            val personaId = aIDetailsData?.id ?: 0
            val chatGiftDialog = ChatGiftDialog(
                this@MainChatActivity,
                personaId.toString(),
                giftConfigList?.gift
            )
            
            chatGiftDialog.setGiftClickListener { giftInfo ->
                viewModel.behaviorAdd(
                    behaviorName = BehaviorTrigger.AI_GIFT_SHOW.value,
                    sourceType = "other",
                    actionType = "userClick",
                    pageName = "单人聊天页",
                    functionalPosition = BehaviorTrigger.AI_GIFT_SHOW.desc,
                    moduleName = BehaviorTrigger.AI_GIFT_SHOW.desc,
                    remark = "点击礼物-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${giftInfo.giftName}",
                    pageAddress = "首页", requestData = ""
                )
                // 判断礼物是否需要解锁
                if (giftInfo.lock) {
                    // 礼物锁定，走 V5 解锁流程
                    V5UnlockManager.unlock(
                        activity = this@MainChatActivity,
                        point = V5UnlockPoint.AI_V5_GIFT,
                        resourceId = personaId,
                        entityId = giftInfo.id,
                        aiUnlockPoint = AdTrigger.AI_MAIN_CHAT_GIFT_UNLOCK.value,
                        onAccessGranted = {
                            viewModel.behaviorAdd(
                                behaviorName = BehaviorTrigger.AI_GIFT_SHOW.value,
                                sourceType = "other",
                                actionType = "other",
                                pageName = "单人聊天页",
                                functionalPosition = BehaviorTrigger.AI_GIFT_SHOW.desc,
                                moduleName = BehaviorTrigger.AI_GIFT_SHOW.desc,
                                remark = "解锁成功-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${giftInfo.giftName}",
                                pageAddress = "首页", requestData = ""
                            )
                            // 标记礼物已解锁
                            SpUtil.putBoolean(this@MainChatActivity, "gift_unlock_${personaId}_${giftInfo.id}", true)
                            // 解锁成功后刷新礼物
                            refreshGiftAfterUnlock(giftInfo, chatGiftDialog, personaId.toString())
                        }
                    )
                } else {
                    // 礼物已解锁，直接播放
                    chatGiftDialog.dismiss()
                    GiftPlayDialog(this@MainChatActivity,
                        giftInfo.effectUrl, giftInfo.soundUrl).show()
                }
            }
            
            chatGiftDialog.show()
        }
        binding.punishmentGame.setOnClickListener {

            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击顶部惩罚游戏-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            showPunishmentGameDialog()
        }
        binding.groupPhoto.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击顶部合照-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            openGroupPhoto()
        }
        binding.loveRecord.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击恋爱记录-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            showLoveRecordCardDialog()
        }
        binding.album.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击顶部私密相册-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            openRoleCenter(2)
        }
        binding.intimacyScene.setOnClickListener {
            // This uses a different MainActivity extra from the INTIMATE_SCENE quick tip.
            startActivity(Intent(this@MainChatActivity, MainActivity::class.java).putExtra("extra_go_to_home_multi_scene", true))
        }
        binding.ranking.setOnClickListener {
            // The extra is omitted when aiAdConfigId is null, the same as the RANKING quick tip.
            startActivity(Intent(this@MainChatActivity, RankingActivity::class.java).apply { aiAdConfigId?.let { putExtra("aiAdConfigId", it) } })
        }

        binding.ivChatSetting.setOnClickListener {
            // The flag is set before launching so that the result callback accepts the returned
            // settings and re-queries them.
            chatSettingsDirty = true
            chatSettingLauncher.launch(
                ChatSettingActivity.buildIntent(this@MainChatActivity, aiAdConfigId, chatSettings)
            )
        }

        binding.addHaremBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部加入后宫-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            startAddHarem()
        }

        binding.changeModel2.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部更换模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            showVestChangeModelDialog()
        }

        binding.punishmentGameBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部惩罚游戏-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            showPunishmentGameDialog()
        }

        binding.groupPhotoBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部合照-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            openGroupPhoto()
        }

        binding.changeClothesBottom.setOnClickListener {

            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部更衣-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            openChangeClothes()
        }

        binding.albumBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部私密相册-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            openRoleCenter(2)
        }

        binding.transferBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部转账-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            val intent = Intent(this@MainChatActivity, TransferActivity::class.java).apply {
                // The role id is sent as 0 when the details are missing. The name and avatar
                // extras may be null.
                putExtra("aiRoleId", aIDetailsData?.id ?: 0)
                putExtra("aiAdConfigId", aiAdConfigId)
                putExtra("aiAdConfigName", aIDetailsData?.aiName)
                putExtra("aiAdConfigImg", aIDetailsData?.avatar)
            }
            transferLauncher.launch(intent)
        }

        binding.wechatMoments.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击头部朋友圈-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            openFriendMoments()
        }
        binding.friendBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                sourceType = "other",
                actionType = "userClick",
                pageName = "单人聊天页",
                functionalPosition = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                moduleName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                remark = "点击底部朋友圈-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                pageAddress = "首页", requestData = ""
            )
            openFriendMoments()
        }
        binding.shareBottom.setOnClickListener {
            val builder = StringBuilder()
            // The share text falls back to "AI" when the name is null. The introduction is added
            // on its own line only when it is non-empty.
            builder.append("快来和 ${aIDetailsData?.aiName ?: "AI"} 聊天吧！")
            if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                builder.append("\n${aIDetailsData?.introduction}")
            }
            val shareText = builder.toString()
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.type = "text/plain"
            // A chooser is always shown, so the user picks the target app each time.
            startActivity(Intent.createChooser(intent, "分享到"))
        }
        binding.reportBottom.setOnClickListener {
            CustomerUtils.onLineCustomer(this@MainChatActivity)
        }
        binding.intimacyLayout.setOnClickListener {
            // The ad id is generated once per dialog opening. Repeated "watch for intimacy" taps
            // in the same dialog therefore reuse this id for both the reward delegate and
            // intimacyBoostByAd.
            val adId = AdIdGenerator.generateIdForAdGroupId()
            val intimacyExplanationDialog = IntimacyExplanationDialog(this@MainChatActivity)
            intimacyExplanationDialog.setTipListener(object : IntimacyExplanationDialog.TipListener {

                override fun onBack(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onCheckIntimacyLevel(dialog: Dialog) {
                    // A missing level or value is shown as 0.
                    IntimacyLevelDialog(this@MainChatActivity, aIDetailsData?.intimacyLevel ?: 0,
                        aIDetailsData?.intimacyValue ?: 0).show()
                }

                override fun onGenerateVVip(dialog: Dialog) {
                    // This option only shows a toast and starts no flow.
                    ToastUtil.showSuccess("VVIP生成")
                }

                override fun onWatchForIntimacy(dialog: Dialog) {
                    AdShowManager.showRewardAd(
                        this@MainChatActivity,
                        object : RewardAdStateDelegate(
                            adId,
                            adsViewModel,
                            AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
                            loadingDialog,
                            { viewModel.intimacyBoostByAd(aiAdConfigId, adId) }
                        ) {}, false
                    )
                }
            })
            intimacyExplanationDialog.show()

        }

        binding.lookAds.setOnClickListener {
            // Each tap creates its own ad id, shared by the delegate and the boost request.
            val adId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(
                this@MainChatActivity,
                object : RewardAdStateDelegate(
                    adId,
                    adsViewModel,
                    AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
                    loadingDialog,
                    { viewModel.intimacyBoostByAd(aiAdConfigId, adId) }
                ) {}, false
            )
        }

        binding.progressBarLl.setOnClickListener {
            // The reward can be claimed only once the online timer has completed. Both flags are
            // set before the request goes out.
            if (isTimerCompleted){
                isTimerReceive = true //已经领取在线奖励
                isRewardUp = true
                // "online_duration" is the reason key sent with this intimacy increase.
                viewModel.aiIntimacyAdd(aiAdConfigId, "online_duration")
            }
        }
    }

    companion object
}
