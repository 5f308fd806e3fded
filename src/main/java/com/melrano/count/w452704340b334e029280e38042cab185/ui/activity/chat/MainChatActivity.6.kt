package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.constants.SpConstants
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.BehaviorTracker
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestChatModeManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatGiftDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatInteractionDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel
import kotlinx.coroutines.launch
import java.time.LocalDate

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    companion object

    var aIDetailsData: AIDetailsData? = null

    private val TAG: String = ""

    private var giftConfigList: GiftConfigData? = null

    private var vestGuideTriggered = false
    private var vestLocalSentCount = 0

    private fun giftConfigCacheKey(): String {
        // Without an id every AI falls back to the key for 0 and shares one cached config.
        return SpConstants.giftConfigKey(aIDetailsData?.id ?: 0)
    }

    private fun loadGiftConfigFromCache() {
        val cached = SpUtil.getObject(this, giftConfigCacheKey(), GiftConfigData::class.java)
        if (cached != null) {
            giftConfigList = cached
            applyUnlockStateToGiftList()
            LogUtil.d(TAG, "loadGiftConfigFromCache: ${cached.gift.size}")
        }
    }

    private fun saveGiftConfigToCache() {
        // Does nothing when no config has been loaded.
        val config = giftConfigList ?: return
        SpUtil.putObject(this, giftConfigCacheKey(), config)
        LogUtil.d(TAG, "saveGiftConfigToCache: ${config.gift.size}")
    }

    // An item is unlocked when the cached config marks it unlocked or a local unlock flag is set.
    private fun applyUnlockStateToGiftList() {
        val config = giftConfigList ?: return
        val aiId = aIDetailsData?.id ?: 0
        val gender = SpUtil.getInt(this, "GENDER", 0)
        val cachedConfig = SpUtil.getObject(this, giftConfigCacheKey(), GiftConfigData::class.java)
        // Lock flags are re-read from the stored copy; a stored false unlocks the item even when
        // the in-memory list says locked.
        val apiGiftLock = cachedConfig?.gift?.associateBy({ it.id }, { it.lock }) ?: emptyMap()
        val apiPunishMLock = cachedConfig?.punishM?.associateBy({ it.id }, { it.lock }) ?: emptyMap()
        val apiPunishFLock = cachedConfig?.punishF?.associateBy({ it.id }, { it.lock }) ?: emptyMap()

        // This only ever clears locks and never sets one; items without an id are left as they
        // are.
        config.gift.forEach { gift ->
            val giftId = gift.id ?: return@forEach
            // Gift flags are keyed by AI id only, while the punish flags below also include
            // gender.
            if (apiGiftLock[giftId] == false || SpUtil.getBoolean(this, "gift_unlock_${aiId}_${giftId}")) {
                gift.lock = false
            }
        }

        config.punishM.forEach { punish ->
            val punishId = punish.id ?: return@forEach
            if (apiPunishMLock[punishId] == false || SpUtil.getBoolean(this, "gift_unlock_${gender}_${aiId}_${punishId}")) {
                punish.lock = false
            }
        }

        config.punishF.forEach { punish ->
            val punishId = punish.id ?: return@forEach
            if (apiPunishFLock[punishId] == false || SpUtil.getBoolean(this, "gift_unlock_${gender}_${aiId}_${punishId}")) {
                punish.lock = false
            }
        }
    }

    private fun refreshGiftAfterUnlock(data: GiftData, dialog: Dialog? = null, aiId: String = aIDetailsData?.id?.toString() ?: "") {
        val config = giftConfigList
        config?.gift?.find { it.id == data.id }?.lock = false

        saveGiftConfigToCache()
        (dialog as? ChatGiftDialog)?.refreshData()
    }

    private fun refreshPunishAfterUnlock(data: GiftData, dialog: Dialog? = null, aiId: Int = aIDetailsData?.id ?: 0, gender: Int = SpUtil.getInt(this, "GENDER", 0)) {
        val config = giftConfigList
        // Gender 0 picks the punishM list; any other value picks punishF.
        val list = if (gender == 0) config?.punishM else config?.punishF
        list?.find { it.id == data.id }?.lock = false

        saveGiftConfigToCache()
        (dialog as? ChatInteractionDialog)?.refreshData()
    }

    private fun setData() {
        GlideUtil.loadImage(this, aIDetailsData?.avatar, getBinding().headImg)
        getBinding().name.text = aIDetailsData?.aiName
        if (!TextUtils.isEmpty(aIDetailsData?.bgImg)) {
            loadBackground(aIDetailsData?.bgImg)
        }

        // A null or non-zero gender shows the girl icon.
        when(aIDetailsData?.gender) {
            0 -> {
                getBinding().gender.setImageResource(R.drawable.ic_gender_boy)
            }
            else -> {
                getBinding().gender.setImageResource(R.drawable.ic_gender_girl)

            }
        }

        getBinding().hotNum.text = "${aIDetailsData?.intimacyValue} 心动值"
    }

    private fun hasInputText(): Boolean = !getBinding().messageInput.text?.toString()?.trim().isNullOrEmpty()

    private fun updateMoreMenuIcon() {
        getBinding().moreMenu.setImageResource(
            when {
                // Typed text takes priority over the menu state; whitespace-only input counts as
                // empty.
                hasInputText() -> R.drawable.ic_square_send
                getBinding().bottomMenu.visibility == View.VISIBLE -> R.drawable.ic_show_menu
                else -> R.drawable.ic_square_add
            }
        )
    }

    private fun onMessageSent() {
        // Members return before any tracking or counting happens.
        if (App.isVIP()) {
            LogUtil.d(TAG, "vest guide skipped: 会员豁免, expire=${App.userInfo.expireTime}")
            return
        }

        BehaviorTracker.track(
            BehaviorTrigger.AI_CHAT_GUIDE_MSG_SEND,
            "other",
            "聊天页",
            ""
        )

        if (vestGuideTriggered) return

        // Counted before the config check, so sends made while the mode config is still loading
        // still add toward the threshold.
        vestLocalSentCount++

        val config = VestChatModeManager.cached()
        if (config == null) {
            LogUtil.d(TAG, "vest guide skipped: 模式配置未就绪, localSent=$vestLocalSentCount")
            loadVestChatMode()
            return
        }

        // A threshold of zero or less turns the guide off, and once today's guide has been shown
        // it is not offered again.
        if (config.chatCountThreshold <= 0 || config.guideShownToday) return

        // The server count excludes sends made on this screen, so local sends are added: 8 from
        // the server plus 2 local against a threshold of 10 triggers.
        val todayTotal = config.todayChatCount + vestLocalSentCount
        LogUtil.d(TAG, "vest guide check: today=${config.todayChatCount} + localSent=$vestLocalSentCount = $todayTotal, threshold=${config.chatCountThreshold}")

        if (todayTotal >= config.chatCountThreshold) {
            // Set before the coroutine starts so later sends return early and the dialog is raised
            // at most once per activity instance.
            vestGuideTriggered = true
            BehaviorTracker.track(
                BehaviorTrigger.AI_CHAT_GUIDE_THRESHOLD,
                "other",
                "聊天页",
                "threshold=${config.chatCountThreshold};today=$todayTotal"
            )
            lifecycleScope.launch {
                VestChatModeManager.markGuideShown()
                // markGuideShown suspends, so the activity may have finished by the time it
                // returns.
                if (!isFinishing && !isDestroyed) {
                    showVestLimitGuideDialog()
                }
            }
        }
    }

    private fun isGuideShownToday(dateKey: String): Boolean {
        val saved = SpUtil.getStringOrEmpty(this, dateKey)
        // LocalDate.toString gives ISO form such as 2024-05-01, so the stored value must use that
        // form; a blank value never matches.
        return saved.isNotBlank() && saved == todayDate()
    }

    private fun todayDate(): String {
        return LocalDate.now().toString()
    }
}
