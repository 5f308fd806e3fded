package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ExoPlayer
import com.melrano.count.app.App
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.common.base.BaseActivity
import com.melrano.count.app.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.app.data.model.remote.chat.ChatSettingsData
import com.melrano.count.app.data.model.remote.system.GiftConfigData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.app.ui.activity.harem.HaremGameListActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import com.melrano.count.app.ui.adapter.chat.InspirationSuggestionAdapter
import com.melrano.count.app.ui.adapter.chat.MainChatAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VestPromptDialog
import com.melrano.count.app.ui.dialog.chat.ChangeClothesDialog
import com.melrano.count.app.ui.dialog.chat.ChangeModelDialog
import com.melrano.count.app.ui.dialog.chat.VestChatModeDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.app.viewmodel.chat.ChatViewModel
import java.io.Serializable
import kotlinx.coroutines.launch

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private val TAG = "MainChatActivity"
    internal val adsViewModel by lazy { App.adsViewModel }

    private var mainChatAdapter: MainChatAdapter? = null
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    private var messages: MutableList<MessageListRequest> = mutableListOf()

    internal var aIDetailsData: AIDetailsData? = null
    internal var aiAdConfigId: String = ""
    private var roleDetails: String = ""

    // 聊天背景音乐
    private var exoPlayer: ExoPlayer? = null
    private var chatBgmUrl: String? = null

    private var sending = false

    private var currentPlayingMsgId: String? = null
    private var mediaPlayer: MediaPlayer? = null

    // 解锁和对话权限
    private var unlockDialog: UnlockDialog? = null
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private var chatModeUnlockData: ChatModeUnlockData? = null

    private var pendingSaveLayout: RelativeLayout? = null
    private var message: MessageListRequest? = null

    // 换装
    private var changeClothesDialog: ChangeClothesDialog? = null

    // 送礼
    private var giftConfigList: GiftConfigData? = null
    private var isRewardUp = false
    private var isCustomRole: Boolean? = null
    private var customRoleLoading = false
    private val customRolePendingActions = mutableListOf<() -> Unit>()

    // ai聊天的倒计时
    private var isTimerCompleted: Boolean = false
    private var isTimerPaused: Boolean = false
    private var timerElapsedSeconds: Int = 0
    private var timerTotalSeconds: Int = 0
    private var isTimerReceive: Boolean = false
    private var timerRunnable: Runnable? = null

    /**
     * Bound to the main looper, so timer and inactivity runnables run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 无操作回调
    private var inactivityRunnable: Runnable? = null

    private var pendingUnlockMode: Int = 0

    // 马甲号对话模式
    internal var vestChatModeDialog: VestChatModeDialog? = null
    private var vestChatModeLoading: Boolean = false

    // 马甲号对话次数引导小窗
    private var vestLimitGuideDialog: VestPromptDialog? = null
    private var vestGuideTriggered: Boolean = false

    private var guideHoleRect: RectF? = null


    private var chatSettings: ChatSettingsData? = null
    private var chatSettingsDirty: Boolean = false

    private val roleCenterLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            // A deleted role wins over a cleared memory, since the chat can't continue without the
            // role. Any other OK result reloads the role config.
            if (data != null && data.getBooleanExtra("extra_role_deleted", false)) {
                finish()
            } else if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) {
                clearLocalHistory()
            } else {
                viewModel.getAiAdConfig(aiAdConfigId)
            }
        }
    }

    private val chatSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) clearLocalHistory()
        }
    }
    internal var changeModelDialog: ChangeModelDialog? = null
    private var pendingShowChangeModel: Boolean = false
    private var sentMessageCount: Int = 0
    private var vestLocalSentCount: Int = 0

    private val transferLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing result or extra falls back to a 0.0 amount and a null remark.
            val tc = result.data?.getDoubleExtra("transferAmount", 0.0) ?: 0.0
            val tr = result.data?.getStringExtra("transferRemark")
            val tid = aIDetailsData?.id ?: 0
            V5UnlockManager.unlock(
                activity = this,
                point = V5UnlockPoint.AI_V5_TRANSFER,
                sessionId = tid.takeIf { it > 0 },
                roleId = tid.takeIf { it > 0 }?.toString(),
                adTrigger = AdTrigger.AI_MAIN_CHAT_TRANSFER_UNLOCK.value
            ) { unlock ->
                messages.add(
                    MessageListRequest(
                        "user".toString(),
                        "",
                        type = 2,
                        transferCount = tc,
                        transferRemark = tr,
                        createTime = 0
                    )
                )
                mainChatAdapter?.setData(messages)
                mainChatAdapter?.notifyDataSetChanged()
                binding.recyclerView.scrollToPosition(messages.size - 1)
                lifecycleScope.launch { transferUnlockedMessage(tid, tc, tr, unlock) }
            }
        }
    }

    /**
     * Tabs 2 and 3 are gated for custom roles. Other tabs open directly.
     */
    private fun openRoleCenter(tabPosition: Int = 0) {
        if (tabPosition == 2 || tabPosition == 3) {
            runIfCustomRoleSupported { launchRoleCenter(tabPosition) }
        } else {
            launchRoleCenter(tabPosition)
        }
    }

    private fun launchRoleCenter(tabPosition: Int) {
        roleCenterLauncher.launch(Intent(this, RoleCenterActivity::class.java).apply {
            putExtra("aiAdConfigId", aiAdConfigId)
            putExtra("extra_tab_position", tabPosition)
            putExtra("extra_from_chat_role_id", aiAdConfigId)
        })
    }

    private fun openFriendMoments() {
        runIfCustomRoleSupported {
            val pairs = arrayOf<Pair<String, Any>>(
                "aiAdConfigId" to aiAdConfigId,
                "extra_from_main_chat" to true,
                "extra_tab_position" to 3
            )
            val intent = Intent(this, RoleCenterActivity::class.java)
            for ((key, value) in pairs) {
                // No else branch, so a value of an unlisted type is silently skipped. Int is
                // matched before Serializable, so it is stored as an int extra.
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
    }

    private fun openGroupPhoto() {
        runIfCustomRoleSupported {
            val pairs = arrayOf<Pair<String, Any>>("extra_ai_role_id" to (aIDetailsData?.id ?: 0))
            val intent = Intent(this, GroupPhotoActivity::class.java)
            for ((key, value) in pairs) {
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
    }

    private fun startAddHarem() {
        runIfCustomRoleSupported {
            // Only an explicit false triggers the join check. A null joinedHarem, such as details
            // not loaded yet, is treated as already joined.
            if (aIDetailsData?.joinedHarem == false) viewModel.haremCheckJoin(aiAdConfigId)
            else {
                ToastUtil.showMessage("已在后宫中")
                openHaremPalace()
            }
        }
    }

    private fun openHaremPalace() {
        // Falls back from the loaded id to aiAdConfigId parsed as an int, then to 0. For example,
        // a non-numeric aiAdConfigId with no details gives 0.
        val roleId = aIDetailsData?.id ?: aiAdConfigId.toIntOrNull() ?: 0
        HaremGameListActivity.start(this, roleId, aIDetailsData?.aiName, aIDetailsData?.avatar)
    }

    /**
     * Defers the action until the custom-role flag is known. While it is null, a wrapper that
     * re-enters this method is queued, so the check runs again on flush. A custom role only gets
     * the tip toast.
     */
    private fun runIfCustomRoleSupported(action: () -> Unit) {
        when (isCustomRole) {
            null -> {
                customRolePendingActions.add { runIfCustomRoleSupported(action) }
                requestCustomRoleListIfNeeded()
            }
            true -> ToastUtil.showMessage(CUSTOM_ROLE_FEATURE_NOT_OPEN_TIP)
            false -> action()
        }
    }

    private fun requestCustomRoleListIfNeeded() {
        // Only one list request is in flight at a time, and none is sent once the flag is set.
        // Repeated taps queue more actions but don't send more requests.
        if (customRoleLoading || isCustomRole != null) return
        customRoleLoading = true
        viewModel.customRoleList()
    }

    private fun flushCustomRolePendingActions() {
        if (customRolePendingActions.isEmpty()) return
        // Copies and clears the queue before running it. An action that re-queues itself (flag
        // still null) lands in the fresh list, so this pass can't modify the list it is iterating
        // or loop forever.
        customRolePendingActions.toList().also { customRolePendingActions.clear() }.forEach { it() }
    }

    // 保留最后一条 system/details 消息及其之前的内容
    private fun clearLocalHistory() {
        // indexOfLast gives -1 when no system/details message exists, so start is 0 and the whole
        // history is cleared. For roles [system, details, user, assistant], start is 2 and two
        // messages are removed.
        val start = messages.indexOfLast { it?.role == "system" || it?.role == "details" } + 1
        if (start < messages.size) {
            // subList().clear() removes the range from messages in place.
            messages.subList(start, messages.size).clear()
            mainChatAdapter?.notifyDataSetChanged()
            if (messages.isNotEmpty()) binding.recyclerView.scrollToPosition(messages.size - 1)
        }
    }

    companion object {
        private const val CUSTOM_ROLE_FEATURE_NOT_OPEN_TIP = "自建角色该功能未开放，敬请期待~"
        private const val GUIDE_SEND_COUNT = 3
        private const val REQUEST_CODE_STORAGE_PERMISSION = 1001
        private const val REQUEST_CODE_VIP = 1002
    }

}
