package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.melrano.count.app.App
import com.melrano.count.app.common.base.BaseActivity
import com.melrano.count.app.common.utils.IntimacyConfigUtil
import com.melrano.count.app.common.utils.LogUtil
import com.melrano.count.app.common.utils.ToastUtil
import com.melrano.count.app.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.app.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.app.data.model.remote.chat.ChatSettingsData
import com.melrano.count.app.data.model.remote.system.GiftConfigData
import com.melrano.count.app.databinding.ActivityMainChatBinding
import com.melrano.count.app.ui.adapter.chat.InspirationSuggestionAdapter
import com.melrano.count.app.ui.adapter.chat.MainChatAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatPictureDialog
import com.melrano.count.app.ui.dialog.chat.ChangeModelDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.app.viewmodel.chat.ChatViewModel

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {
    private val TAG = ""
    private var mainChatAdapter: MainChatAdapter? = null
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    private var messages = mutableListOf<MessageListRequest?>()
    var aIDetailsData: AIDetailsData? = null
    private var roleDetails: String? = null
    var aiAdConfigId = ""
    private var chatSettings: ChatSettingsData? = null
    private var chatModeUnlockData: ChatModeUnlockData? = null
    private var mediaPlayer: MediaPlayer? = null
    private var currentPlayingMsgId: String? = null
    private var unlockDialog: UnlockDialog? = null
    private var giftConfigList: GiftConfigData? = null
    private var isRewardUp = false
    private var isTimerCompleted = false
    private var isTimerReceive = false
    private var sending = false
    private var pendingUnlockMode = 0
    var changeModelDialog: ChangeModelDialog? = null
    private var pendingShowChangeModel = false
    private var isCustomRole: Boolean? = null
    private var customRoleLoading = false

    // Observes the chat view model's results and routes each one to the UI.
    override fun initObserver() {
        super.initObserver()

        // Actions waiting on the custom-role lookup run on both the result and the error path, so
        // none is left waiting. A failed lookup counts the role as not custom.
        viewModel.customRoleListResult.observe(this) { list ->
            isCustomRole = list.any { it.id == aiAdConfigId }
            customRoleLoading = false
            flushCustomRolePendingActions()
        }

        viewModel.customRoleListError.observe(this){
            isCustomRole = false
            customRoleLoading = false
            flushCustomRolePendingActions()
        }

        /**
         * 角色聊天上下文
         */
        viewModel.getAiAdConfigResult.observe(this) { aDetailsData ->

            Log.d(TAG, "getAiAdConfigResult: $aDetailsData" + "-----" + AppDataManager.getIntimacyConfigData())

            aIDetailsData = aDetailsData

            loadGiftConfigFromCache()  // 取出历史配置

            // Example: with intimacy 150 and a next-stage threshold of 200, the bar shows 150 of
            // 200. At the top stage there is no next stage, so the bar keeps its previous max and
            // progress.
            val currentStage = IntimacyConfigUtil.getCurrentStageLevel(aDetailsData.intimacyValue)
            binding.intimacyTv.text = IntimacyConfigUtil.getIntimacyConfig(aDetailsData.intimacyValue)?.name +
                ":  " + aDetailsData.intimacyValue
            val next = IntimacyConfigUtil.getNextStage(aDetailsData.intimacyValue)
            val progUpNum = next?.threshold
            progUpNum?.let {
                val progUpMax = progUpNum.toInt()
                binding.intimacyProgressBar.max = progUpMax
                binding.intimacyProgressBar.setProgress(aDetailsData.intimacyValue, true)
            }

            LogUtil.d("ChatActivity", "currentIntimacyLevel: $currentStage")

            viewModel.characterDetail(aiAdConfigId)
            setData()

            /**
             * 获取模式UI
             */
            viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            loadVestChatMode()


            /**
             * 埋点
             */

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_INTO_MAINCHAT.value,
                "other",
                "UserInto",
                "单人聊天页",
                BehaviorTrigger.AI_INTO_MAINCHAT.desc,
                BehaviorTrigger.AI_INTO_MAINCHAT.desc,
                aIDetailsData?.id.toString() + "-" + aIDetailsData?.aiName,
                "首页",
                ""
            )

        }

        viewModel.characterDetailResult.observe(this) {
            // The history request reads roleDetails when its result arrives. roleDetails is
            // rebuilt below in this same callback.
            viewModel.singleChatHistory(
                1,
                20,
                aiAdConfigId,
                aIDetailsData?.openingRemarks
            )
            // 拼接 roleDetails，过滤为空的字段
            val roleDetailsList = mutableListOf<String>()

            // 身高
            it.height?.takeIf { height -> height.isNotBlank() }?.let { height ->
                roleDetailsList.add("身高：$height cm")
            }

            // 年龄
            it.age?.takeIf { age -> age.isNotBlank() }?.let { age ->
                roleDetailsList.add("年龄：$age 岁")
            }

            // 三围（胸-腰-臀）
            val threeMeasure = listOfNotNull(
                it.bust?.takeIf { bust -> bust.isNotBlank() },
                it.waist?.takeIf { waist -> waist.isNotBlank() },
                it.hip?.takeIf { hip -> hip.isNotBlank() }
            )
            // Blank measurements are dropped before joining. With bust "86", a blank waist and hip
            // "88", the line reads "三围：86-88".
            if (threeMeasure.isNotEmpty()) {
                roleDetailsList.add("三围：${threeMeasure.joinToString("-")}")
            }

            // 简介
            it.introduction?.takeIf { intro -> intro.isNotBlank() }?.let { intro ->
                roleDetailsList.add("简介：$intro")
            }

            // 最后用换行符拼接
            roleDetails = roleDetailsList.joinToString("\n")
        }

        viewModel.intimacyBoostByAdResult.observe(this) {
            Log.d(TAG, "intimacyBoostByAdResult: " + it)
            val currentStage = IntimacyConfigUtil.getCurrentStageLevel(it.currentIntimacy)
            binding.intimacyTv.text = IntimacyConfigUtil.getIntimacyConfig(it.currentIntimacy)?.name +
                ":  " + it.currentIntimacy

            val next = IntimacyConfigUtil.getNextStage(it.currentIntimacy)
            val progUpNum = next?.threshold
            progUpNum?.let { threshold ->
                val progUpMax = threshold.toInt()
                binding.intimacyProgressBar.max = progUpMax
                binding.intimacyProgressBar.setProgress(it.currentIntimacy, true)
            }
            // Keeps the cached intimacy in step, so the trust check in the history rebuild uses
            // the boosted value.
            aIDetailsData?.intimacyValue = it.currentIntimacy
        }

        viewModel.aiIntimacyAddResult.observe(this) {
            Log.d(TAG, "aiIntimacyAddResult: " + it)
            AppDataManager.getIntimacyConfigData()?.undoneCount = it.undoneCount
            aIDetailsData?.intimacyValue = it.intimacyAfter

            // This result also arrives for message-driven intimacy gains. Only a completed,
            // claimed timer touches the progress bar, and the claim flag is cleared so a later
            // result does not repeat this.
            if (isTimerCompleted && isTimerReceive) {
                isTimerReceive = false
                // 10000 is the same full value that getUndoneCountResult uses for max and
                // progress.
                binding.progressBar.progress = 10000
                if (it.undoneCount == 0) {
                    binding.progressBarTv.text = "已领取"
                    binding.progressBarLl.visibility = View.GONE
                } else {
                    binding.progressBarTv.text = "陪伴"
                    binding.progressBarLl.visibility = View.VISIBLE
                    startTimerCycle()
                }
            }

            // One-shot flag: the follow-up unlock dialog shows once per armed reward.
            if (isRewardUp) {
                isRewardUp = false
                showAginUnlockDialog(it.intimacyAdd.toString())
            }
        }

        viewModel.getUndoneCountResult.observe(this) {
            if (it.undoneCount == 0) {
                binding.progressBar.max = 10000
                binding.progressBar.progress = 10000
                binding.progressBarTv.text = "已领取"
                binding.progressBarLl.visibility = View.GONE
            } else {
                binding.progressBarLl.visibility = View.VISIBLE
                setOnLineTimer()
            }
        }

        viewModel.singleChatResult.observe(this) {
            Log.d(TAG, "singleChatResult: " + it)
            // A messageType 2 reply is not appended locally. The first page of 20 records is
            // reloaded instead.
            if (it.messageType == 2) {
                viewModel.singleChatHistory(
                    1,
                    20,
                    aiAdConfigId,
                    aIDetailsData?.openingRemarks
                )
            } else {
                val aimsg = MessageListRequest(
                    role = "assistant",
                    text = it.content ?: "",
                    msgId = it.recordId?.toString() ?: ""
                )
                // A reply replaces a trailing assistant entry instead of stacking after it, so the
                // list never ends with two assistant entries in a row.
                val lastRole = messages.lastOrNull()?.role ?: ""
                if (lastRole == "assistant") {
                    messages.removeAt(messages.size - 1)
                }
                messages.add(aimsg)
                mainChatAdapter?.setData(messages)
                mainChatAdapter?.notifyDataSetChanged()
                binding.recyclerView.scrollToPosition(messages.size - 1)
                // Sending is re-enabled only after the reply is in the list. The apiException
                // handler resets it on failure.
                sending = false

                viewModel.aiIntimacyAdd(aiAdConfigId, "send_message")
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_MESSAGE_SEND_SUCCESS.value,
                    "other",
                    "other",
                    "聊天页",
                    "消息发送成功",
                    "",
                    "",
                    "首页",
                    ""
                )

            }
        }

        viewModel.imageGenerationCreateResult.observe(this) {
            Log.d(TAG, "imageGenerationCreateResult: " + it)
            dismissLoadingDialog()

            if(!it.imageUrl.isNullOrEmpty()){
                val targetMsgId = it.recordId?.toString() ?: ""

                // The match is by msgId. Only assistant entries carry a msgId, so user entries are
                // never matched.
                var index = -1
                for (i in messages.indices) {
                    if (messages[i]?.msgId == targetMsgId) {
                        index = i
                        break
                    }
                }

                if (index >= 0) {
                    // 用 copy，不能给 null 默认值，不然就不是“只更新 imageUrl”了
                    val old = messages[index]
                    // copy keeps every other field of the entry unchanged.
                    messages[index] = old?.copy(imageUrl = it.imageUrl)
                    // 最稳：直接刷新整列表，适配一定没问题
                    mainChatAdapter?.notifyDataSetChanged()
                }

                // The picture dialog opens even when no list entry matched.
                ChatPictureDialog(this,it.imageUrl).show()
            }

        }

        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            // If the mode dialog was waiting on chatModeGet, it still opens after an error, using
            // whatever chatModeUnlockData is held, which may be null.
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                showChangeModelDialog(chatModeUnlockData)
            }
        }

        viewModel.getAiHistoryInfoResult.observe(this) {
            Log.d(TAG, "getAiHistoryInfoResult: " + it)

            // The list is rebuilt from scratch in this order: the optional system entry, the
            // details entry, then the records.
            messages.clear()

            if (!aIDetailsData?.introduction.isNullOrEmpty()) {
                // ✅ 用“全局信任拐点”控制（阈值要用 Int 比较）
                val trustStartAt = IntimacyConfigUtil.getStageByIndex(1)?.threshold
                val currentIntimacy = aIDetailsData?.intimacyValue
                // Trust starts at the threshold of stage index 1, inclusive. With a threshold of
                // 100, intimacy 100 adds the call-name line. A null on either side means not
                // trusted.
                val hasTrusted = (currentIntimacy != null && trustStartAt != null && currentIntimacy >= trustStartAt)

                val extra = if (hasTrusted && !aIDetailsData?.exclusiveCallName.isNullOrEmpty()) {
                    "你需要称呼我为：${aIDetailsData?.exclusiveCallName}"
                } else {
                    ""
                }

                messages.add(
                    MessageListRequest(
                        role = "system",
                        text = aIDetailsData?.introduction.orEmpty() + extra
                    )
                )

            }

            // The details entry is always added, even when roleDetails is still null or empty.
            messages.add(
                MessageListRequest(
                    role = "details",
                    text = roleDetails
                )
            )

            // Records are reversed from the response order, because the list is drawn top to
            // bottom and scrolled to its last entry.
            it.records.reversed().forEach { model ->

                val isImageOrVoice = (model.messageType == 2)
                val chatImageType  = (model.messageType == 3)
                val userQuestion = model.userQuestion?.trim().orEmpty()
                val aiAnswer = model.aiAnswer?.trim().orEmpty()
                val msgId = model.id?.trim().orEmpty()

                // A type 3 record becomes an assistant transfer entry with empty text. No user
                // entry is added for it below.
                if (chatImageType){
                    messages.add(
                        MessageListRequest(
                            role = "assistant",
                            text = "",
                            messageType = 3,
                            transferAmount = model.transferAmount,
                            transferRemark = model.transferRemark,
                            transferReceiveStatus = model.transferReceiveStatus
                        )
                    )
                }



                // 先加 user
                if (userQuestion.isNotEmpty() || isImageOrVoice) {
                    // A type 2 record adds a user entry even when its question text is empty.
                    if (!chatImageType){
                        val userMsg = MessageListRequest(
                            role = "user",
                            text = userQuestion,
                            messageType = if (isImageOrVoice) 2 else null,
                            transferAmount = model.transferAmount,
                            transferRemark = model.transferRemark,
                            transferReceiveStatus = model.transferReceiveStatus
                        )
                        messages.add(userMsg)
                    }
                }

                // 再加 assistant（aiAnswer 或 imageUrl 有内容时）
                if (aiAnswer.isNotEmpty() || !model.imageUrl.isNullOrEmpty()) {
                    // An assistant entry is added for any record type when there is answer text or
                    // an image. A record with neither adds no assistant entry.
                    val aiMsg = MessageListRequest(
                        role = "assistant",
                        text = aiAnswer,
                        msgId = msgId,
                        imageUrl = model.imageUrl.orEmpty()
                    )
                    messages.add(aiMsg)
                }



            }
            LogUtil.d("MainChatActivity", "messages: $messages")
            mainChatAdapter?.setData(messages)
            mainChatAdapter?.notifyDataSetChanged()
            binding.recyclerView.scrollToPosition(messages.size - 1)
        }

        viewModel.contentAiAdUnlockDetailAddResult.observe(this) {

            Log.d(TAG, "contentAiAdUnlockDetailAddResult: " + it)

            if (it) {

                ToastUtil.showMessage("已成功解锁对话次数~")

                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RENEW_ADS_DIALOG_UNLOCK.value,
                    "other",
                    "other",
                    "续费解锁弹窗",
                    "解锁成功",
                    "",
                    "",
                    "首页",
                    ""
                )

                if (unlockDialog != null) {
                    unlockDialog?.dismiss()
                }
            }

        }

        viewModel.chatModeUnlockResult.observe(this) {
            changeModelDialog?.setData(it)
            chatModeUnlockData = it
            // 0 means no mode is pending. A pending mode is selected once, after the dialog has
            // the new data, and then cleared.
            if (pendingUnlockMode != 0) {
                changeModelDialog?.selectMode(pendingUnlockMode)
                pendingUnlockMode = 0
            }
        }

        viewModel.chatModeSaveResult.observe(this) {
            ToastUtil.showMessage("模式更换成功")
            changeModelDialog?.setData(it)
            chatModeUnlockData = it
        }

        viewModel.chatSettingsResult.observe(this) {
            chatSettings = it
            applyChatBgm(it)
            mainChatAdapter?.setChatBubbleStyle(it.aiBubbleStyle(), it.userBubbleStyle())
        }

        viewModel.chatModeGetResult.observe(this) {
            chatModeUnlockData = it
            // Set when the dialog was requested before mode data was loaded. It opens once, as
            // soon as the data arrives.
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                showChangeModelDialog(it)
            }
        }

        viewModel.privateAlbumListResult.observe(this) {
            Log.d(TAG, "privateAlbumListResult: " + it)
            showChangeClothesDialog(it)
        }

        viewModel.dressChangeGetResult.observe(this) {
            if (!TextUtils.isEmpty(it.dressBgUrl)) {
                // Non-null here, because TextUtils.isEmpty treats null as empty.
                loadBackground(it.dressBgUrl!!)
            }
        }

        viewModel.dressChangeSaveResult.observe(this) {
            // The loading dialog is closed on success, on failure and on error alike.
            loadingDialog.dismiss()
            if (it) {
                viewModel.dressChangeGet(aiAdConfigId)
            } else {
                ToastUtil.showMessage("更衣失败，请稍后重试")
            }
        }

        viewModel.dressChangeSaveError.observe(this) {
            loadingDialog.dismiss()
            ToastUtil.showMessage("更衣失败，请稍后重试")
        }

        viewModel.haremJoinResult.observe(this) {
            Log.d(TAG, "haremJoinResult: " + it)
            aIDetailsData?.joinedHarem = true
            ToastUtil.showMessage("加入成功")
            openHaremPalace()
        }

        viewModel.haremCheckJoinResult.observe(this) {
            if (it.alreadyJoined) {
                ToastUtil.showMessage("已在后宫中")
                openHaremPalace()
                // An existing membership skips the expand and join dialogs.
                return@observe
            }
            if (it.needExpand) {
                showAddPalaceDialog()
            } else {
                showAddHaremDialog()
            }
        }

        viewModel.haremExpandResult.observe(this) {
            ToastUtil.showMessage("宫殿增加成功")
            showAddHaremDialog()
        }

        viewModel.chatInspireRepliesResult.observe(this) {
            Log.d(TAG, "chatInspireRepliesResult: " + it)
            inspirationAdapter?.setData(it)
            inspirationAdapter?.notifyDataSetChanged()
            binding.inspirationLoading.visibility = View.GONE
            binding.inspirationRecyclerView.visibility = View.VISIBLE
        }

        viewModel.chatTtsResult.observe(this) {
            Log.d(TAG, "chatTtsResult: " + it)
            loadingDialog.dismiss()
            // Any earlier player is released first, so only one clip plays at a time. This happens
            // even when the new result has no file URL.
            releaseMediaPlayer()
            if (!TextUtils.isEmpty(it.fileUrl)) {
                try {
                    val p = MediaPlayer()
                    // Playback starts only once asynchronous preparation finishes.
                    p.setOnPreparedListener { p.start() }
                    p.setOnCompletionListener { currentPlayingMsgId = null }
                    // Returning false lets MediaPlayer go on to call the completion listener.
                    p.setOnErrorListener { _, _, _ ->
                        currentPlayingMsgId = null
                        false
                    }
                    p.setDataSource(it.fileUrl)
                    p.prepareAsync()
                    // The player is stored only if setup gets this far. A player whose setup
                    // throws is not kept.
                    mediaPlayer = p
                } catch (e: Exception) {
                    LogUtil.e(TAG, "chatTts init player failed: ${e.message}")
                    currentPlayingMsgId = null
                }
            }
        }

        viewModel.giftConfigListResult.observe(this) {
            Log.d(TAG, "giftConfigListResult: " + it)
            giftConfigList = it
            // The unlock state is applied before the list is written to the cache.
            applyUnlockStateToGiftList()
            saveGiftConfigToCache()
        }

        viewModel.loveRecordGenerateResult.observe(this) {
            Log.d(TAG, "loveRecordGenerateResult: " + it)
            showLoveRecordCardDialog(it)
        }

        viewModel.apiException.observe(this) {
            Log.d(TAG, "apiException: " + it)
            // Any API error re-enables sending and closes the loading dialog, including codes not
            // listed below.
            sending = false
            dismissLoadingDialog()
            // Every code handled here removes the pending user message. Other codes leave it in
            // the list.
            when (it.code) {
                400  -> rollbackPendingUserMessage()
                601 -> {
                    rollbackPendingUserMessage()
                    showUnlockDialog()

                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_MESSAGE_SEND_FAIL.value,
                        "other",
                        "other",
                        "聊天页",
                        "消息发送失败",
                        "",
                        "",
                        "首页",
                        ""
                    )

                }
                602 -> {
                    ToastUtil.showMessage(it.message)
                    rollbackPendingUserMessage()
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_WORD_INTERCEPTION.value,
                        "other",
                        "other",
                        "聊天页",
                        "敏感词拦截",
                        "",
                        "",
                        "首页",
                        ""
                    )
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_MESSAGE_SEND_FAIL.value,
                        "other",
                        "other",
                        "聊天页",
                        "消息发送失败",
                        "",
                        "",
                        "首页",
                        ""
                    )

                }
                603 -> {
                    rollbackPendingUserMessage()
                    showGoVipDialog()
                }
                607 -> {
                    rollbackPendingUserMessage()
                    showChatUnlocDialog(1)
                }
                606 -> {
                    rollbackPendingUserMessage()
                    // 606 picks the unlock dialog variant by App.isNoRisk(). 607 always uses
                    // variant 1.
                    if (App.isNoRisk()) {
                        showChatUnlocDialog(0)
                    } else {
                        showChatUnlocDialog(1)
                    }
                }
                609 -> {
                    rollbackPendingUserMessage()
                    showInsufficientAmountDialog()
                }
            }
        }

    }

    companion object

}
