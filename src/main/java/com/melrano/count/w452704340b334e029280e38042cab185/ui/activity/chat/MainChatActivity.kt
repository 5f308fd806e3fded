/*
 * Runs a one-to-one chat screen with the AI role named by the intent's aiAdConfigId extra.
 * initData asks for the role config, and that result's observer chains the character detail, chat
 * history, gift config and chat mode requests; the history observer rebuilds the shared messages
 * list that MainChatAdapter renders. A send goes through V5UnlockManager before
 * singleChatCompletions, and the sending flag together with rollbackPendingUserMessage keeps the
 * list consistent whichever of reply, API error or error state arrives. The side features (gifts,
 * punishment games, harem, outfits, chat modes, love records, transfers) each pass an unlock or a
 * custom-role check first. A main-looper Handler drives an online companion timer that pauses
 * after a minute without a send.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.constants.SpConstants
import com.melrano.count.w452704340b334e029280e38042cab185.common.extensions.dpToPx
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.AlbumSaver
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ChatBgmPlayer
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.CustomerUtils
import com.melrano.count.app.common.utils.ExoPlayerCacheUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.app.common.utils.IntimacyConfigUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.app.data.model.remote.chat.ChatSettingsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.AlbumListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestChatModeData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.BehaviorTracker
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestChatModeManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem.HaremGameListActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.RankingActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.ChangeNameActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean
import com.melrano.count.app.ui.adapter.chat.InspirationSuggestionAdapter
import com.melrano.count.app.ui.adapter.chat.MainChatAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatPictureDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GiftPlayDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.handleChatPictureClick
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VestPromptDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VipTipDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.app.ui.dialog.chat.ChangeClothesDialog
import com.melrano.count.app.ui.dialog.chat.ChangeModelDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatGiftDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatInteractionDialog
import com.melrano.count.app.ui.dialog.chat.ChatModelGuideDialog
import com.melrano.count.app.ui.dialog.chat.IntimacyExplanationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.LoveRecordCardDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.LoveRecordDialog
import com.melrano.count.app.ui.dialog.chat.VestChatModeDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel
import java.io.Serializable
import java.time.LocalDate
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * Supplies this screen's view binding and ChatViewModel to BaseActivity and overrides its
 * initData, initObserver and initClick hooks; nearly all state below is read and written from
 * observers, click listeners and Handler runnables on the main thread.
 */
class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private val TAG = "MainChatActivity"
    /**
     * Resolved lazily from App and handed to every reward-ad delegate this screen builds, so all
     * of them report through the same shared view model.
     */
    internal val adsViewModel by lazy { App.adsViewModel }

    /**
     * Created in initData; because it is nullable, the setData and notify calls that observers
     * make before then do nothing instead of failing.
     */
    private var mainChatAdapter: MainChatAdapter? = null
    /**
     * Built in initData with a click callback that sends the chosen suggestion; filled by
     * chatInspireRepliesResult.
     */
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    /**
     * The one list that every observer mutates and passes to the adapter through setData. After a
     * history load its order is an optional "system" intro, one "details" entry, history records
     * oldest first, then live sends and replies; clearLocalHistory and rollbackPendingUserMessage
     * depend on that order.
     */
    private var messages: MutableList<MessageListRequest?> = mutableListOf()

    /**
     * Set by getAiAdConfigResult. Until then, the id, name, gender and intimacy reads throughout
     * fall back to 0, null or defaults, so ids sent before it arrives are 0.
     */
    internal var aIDetailsData: AIDetailsData? = null
    /**
     * Read from the intent in initData and left empty when the extra is missing; the many
     * toIntOrNull()/toLongOrNull() calls then yield null and fall back to 0.
     */
    internal var aiAdConfigId: String = ""
    /**
     * Built by characterDetailResult as newline-joined "label: value" lines, and inserted as the
     * "details" message each time the history result rebuilds the list.
     */
    private var roleDetails: String = ""

    // 聊天背景音乐
    private var exoPlayer: ExoPlayer? = null
    /**
     * The last non-blank background music URL from chat settings, or null; onResume uses it to
     * restart music after the activity comes back to the front.
     */
    private var chatBgmUrl: String? = null

    /**
     * While true, neither the editor action, the more-menu button nor an inspiration suggestion sends
     * another message.
     */
    private var sending = false

    /**
     * Holds the msgId whose TTS audio is being fetched or played. It is cleared on completion, on
     * a player error, on a failed player setup and when the same message is tapped again, and
     * onPlayVoiceClick compares it to choose between play and stop.
     */
    private var currentPlayingMsgId: String? = null
    /**
     * At most one player exists; chatTtsResult releases the old one before building the next, and
     * onDestroy releases it too.
     */
    private var mediaPlayer: MediaPlayer? = null

    // 解锁和对话权限
    private var unlockDialog: UnlockDialog? = null
    /**
     * Kept so a second open is refused while one is showing, and so a successful coin purchase
     * (request 1001) or onDestroy can dismiss it.
     */
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    /**
     * Latest mode data from chatModeGet, chatModeUnlock or chatModeSave; errorState reuses it to
     * open the mode dialog when a fresh query fails.
     */
    private var chatModeUnlockData: ChatModeUnlockData? = null

    /**
     * The love record layout waiting on the storage permission request below API 29;
     * onRequestPermissionsResult saves it once granted and then clears it.
     */
    private var pendingSaveLayout: RelativeLayout? = null
    /**
     * The last user message built by sendMessageDirectly; it is the same object appended to
     * messages.
     */
    private var message: MessageListRequest? = null

    // 换装
    private var changeClothesDialog: ChangeClothesDialog? = null

    // 送礼
    private var giftConfigList: GiftConfigData? = null
    /**
     * Set together with isTimerReceive when the online reward is claimed, so aiIntimacyAddResult
     * opens AginUnlockDialog once for that claim and then clears it.
     */
    private var isRewardUp = false
    /**
     * Three states: null means the custom role list has not answered yet, true means this role's
     * id is in that list, false means it is not or the request failed. runIfCustomRoleSupported
     * branches on it.
     */
    private var isCustomRole: Boolean? = null
    /**
     * True while a customRoleList request is out, so requestCustomRoleListIfNeeded never sends a
     * second one.
     */
    private var customRoleLoading = false
    /**
     * Actions queued while isCustomRole is still null; each is a wrapper that runs the check again
     * once the list or its error arrives.
     */
    private val customRolePendingActions = mutableListOf<() -> Unit>()

    // ai聊天的倒计时
    private var isTimerCompleted: Boolean = false
    /**
     * True after pauseOnlineTimer removed the timer callback; resumeOnlineTimer and
     * resetInactivityTimer read it to post the callback again.
     */
    private var isTimerPaused: Boolean = false
    /**
     * Seconds counted in the current companion cycle; reset to 0 by setOnLineTimer and by each
     * startTimerCycle.
     */
    private var timerElapsedSeconds: Int = 0
    /**
     * Cycle length in seconds, the configured minutes times 60; the divisor of the progress value
     * in the timer runnable.
     */
    private var timerTotalSeconds: Int = 0
    /**
     * True from the reward tap until aiIntimacyAddResult handles it, so further taps send nothing
     * while the claim is in flight.
     */
    private var isTimerReceive: Boolean = false
    /**
     * The one-second tick; kept so pause, resume, a new cycle and onDestroy can remove it from the
     * handler.
     */
    private var timerRunnable: Runnable? = null

    /**
     * Bound to the main looper because the timer and inactivity runnables update progress views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 无操作回调
    private var inactivityRunnable: Runnable? = null

    /**
     * The mode (2 or 3) whose unlock was just requested; chatModeUnlockResult selects it in the
     * open mode dialog and puts it back to 0, which means none is pending.
     */
    private var pendingUnlockMode: Int = 0

    // 马甲号对话模式
    internal var vestChatModeDialog: VestChatModeDialog? = null
    /**
     * Guards loadVestChatMode and showVestChangeModelDialog so only one VestChatModeManager.load
     * coroutine started here runs at a time; a call made while it is true returns at once.
     */
    private var vestChatModeLoading: Boolean = false

    // 马甲号对话次数引导小窗
    private var vestLimitGuideDialog: VestPromptDialog? = null
    /**
     * Set once the daily send threshold is reached; onMessageSent then stops counting until
     * loadVestChatMode resets it after a fresh load.
     */
    private var vestGuideTriggered: Boolean = false

    /**
     * The circle cut into the guide mask, kept after showChangeModelGuideIfNeeded computes it.
     */
    private var guideHoleRect: RectF? = null


    /**
     * The last chat settings result, passed to ChatSettingActivity so it can start from the
     * current values.
     */
    private var chatSettings: ChatSettingsData? = null
    /**
     * Set just before ChatSettingActivity opens. The activity result arrives before onResume, so
     * the launcher below still sees it as true; onResume then clears it and fetches settings
     * again.
     */
    private var chatSettingsDirty: Boolean = false

    /**
     * Handles the role center's result in priority order: a deleted role closes this chat, a
     * memory clear trims the local history, and any other OK result requests the role config
     * again, which reruns the whole load chain in getAiAdConfigResult.
     */
    private val roleCenterLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null && data.getBooleanExtra("extra_role_deleted", false)) {
                finish()
            } else if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) {
                clearLocalHistory()
            } else {
                viewModel.getAiAdConfig(aiAdConfigId)
            }
        }
    }

    /**
     * A memory clear trims local history first. When the returned id matches this role and the
     * settings screen was opened from here, the chat config is queried again; a missing or
     * different id skips that query.
     */
    private val chatSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) clearLocalHistory()
        }
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val data = result.data ?: return@registerForActivityResult
        val returnedId = data.getStringExtra(ChatSettingActivity.EXTRA_AI_AD_CONFIG_ID)
        if (!returnedId.isNullOrEmpty() && returnedId == aiAdConfigId && chatSettingsDirty) {
            viewModel.chatConfigQuery(aiAdConfigId)
        }
    }
    internal var changeModelDialog: ChangeModelDialog? = null
    /**
     * Set when the mode dialog is asked for before any mode data exists; chatModeGetResult opens
     * the dialog, or errorState opens it with the data already held, and either one clears the
     * flag.
     */
    private var pendingShowChangeModel: Boolean = false
    private var sentMessageCount: Int = 0
    /**
     * Sends counted locally since the last VestChatModeManager load; onMessageSent adds it to the
     * server's todayChatCount, and loadVestChatMode puts it back to 0.
     */
    private var vestLocalSentCount: Int = 0

    /**
     * On an OK result the amount and remark come from the transfer screen (0.0 and null when
     * missing). The unlock passes the role id only when it is above 0; its grant appends a user
     * transfer entry with messageType 2, re-renders the list and starts transferAfterDelay in the
     * lifecycle scope.
     */
    private val transferLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val amount = result.data?.getDoubleExtra("transferAmount", 0.0) ?: 0.0
            val remark = result.data?.getStringExtra("transferRemark")
            val roleId = aIDetailsData?.id ?: 0
            V5UnlockManager.unlock(
                activity = this,
                point = V5UnlockPoint.AI_V5_TRANSFER,
                aiId = roleId.takeIf { it > 0 },
                resourceId = roleId.takeIf { it > 0 }?.toString(),
                adTrigger = AdTrigger.AI_MAIN_CHAT_TRANSFER_UNLOCK.value
            ) { unlock ->
                messages.add(
                    MessageListRequest(
                        "user",
                        "",
                        messageType = 2,
                        transferAmount = amount,
                        transferRemark = remark,
                        createTime = 0
                    )
                )
                mainChatAdapter?.setData(messages)
                mainChatAdapter?.notifyDataSetChanged()
                binding.recyclerView.scrollToPosition(messages.size - 1)
                lifecycleScope.launch { transferAfterDelay(roleId, amount, remark.orEmpty(), unlock) }
            }
            // These two refreshes run right after the unlock is started, not inside its grant
            // callback, so they go out whether or not the unlock succeeds.
            viewModel.getAIChatRole(aiAdConfigId)
            viewModel.assetsGet()
        }
    }

    /**
     * Tabs 2 (album) and 3 (moments) need the custom-role check; any other tab opens the role
     * center at once. For example openRoleCenter(2) from the album button waits for the custom
     * role list when it is not known yet.
     */
    private fun openRoleCenter(tabPosition: Int = 0) {
        if (tabPosition == 2 || tabPosition == 3) {
            runIfCustomRoleSupported { launchRoleCenter(tabPosition) }
        } else {
            launchRoleCenter(tabPosition)
        }
    }

    private fun launchRoleCenter(tabPosition: Int) {
        // Started through roleCenterLauncher so that a role deletion or a memory clear in the role
        // center comes back to this screen; the same id goes in both as aiAdConfigId and as
        // extra_from_chat_role_id.
        roleCenterLauncher.launch(Intent(this, RoleCenterActivity::class.java).apply {
            putExtra("aiAdConfigId", aiAdConfigId)
            putExtra("extra_tab_position", tabPosition)
            putExtra("extra_from_chat_role_id", aiAdConfigId)
        })
    }

    private fun openFriendMoments() {
        runIfCustomRoleSupported {
            // Each pair goes through a typed putExtra chosen by the when below; a value of a type
            // not listed there is not added. Started with startActivity, so no result returns
            // here.
            val pairs = arrayOf<Pair<String, Any>>(
                "aiAdConfigId" to aiAdConfigId,
                "extra_from_main_chat" to true,
                "extra_tab_position" to 3
            )
            val intent = Intent(this, RoleCenterActivity::class.java)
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

    private fun openGroupPhoto() {
        runIfCustomRoleSupported {
            // The role id is the numeric id from aIDetailsData, or 0 when the details have not
            // loaded.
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
            // Only an explicit false sends the join check to the server; true, and also null
            // before the details arrive, show the already-in-harem toast and open the palace list.
            if (aIDetailsData?.joinedHarem == false) viewModel.haremCheckJoin(aiAdConfigId)
            else {
                ToastUtil.showMessage("已在后宫中")
                openHaremPalace()
            }
        }
    }

    private fun openHaremPalace() {
        // Falls back from the loaded id to the numeric form of aiAdConfigId and then to 0; for
        // example aiAdConfigId "abc" with no details yields 0.
        val roleId = aIDetailsData?.id ?: aiAdConfigId.toIntOrNull() ?: 0
        HaremGameListActivity.start(this, roleId, aIDetailsData?.aiName, aIDetailsData?.avatar)
    }

    private fun runIfCustomRoleSupported(action: () -> Unit) {
        // With null, a wrapper that calls this method again is queued and the list is requested,
        // so the action runs, or the toast shows, once the answer arrives. With true only the
        // toast shows, and with false the action runs at once.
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
        // Returns when a request is already out or the answer is known, so concurrent callers
        // share one customRoleList request.
        if (customRoleLoading || isCustomRole != null) return
        customRoleLoading = true
        viewModel.customRoleList()
    }

    private fun flushCustomRolePendingActions() {
        if (customRolePendingActions.isEmpty()) return
        // Copies and clears the queue before running it, so an action that queues again while
        // running lands in a fresh list and the list being iterated is not changed.
        customRolePendingActions.toList().also { customRolePendingActions.clear() }.forEach { it() }
    }

    // 保留最后一条 system/details 消息及其之前的内容
    private fun clearLocalHistory() {
        // start is the index right after the last "system" or "details" entry, or 0 when there is
        // none, which clears the whole list. For example [system, details, user, assistant] gives
        // start 2 and removes the last two entries.
        val start = messages.indexOfLast { it?.role == "system" || it?.role == "details" } + 1
        if (start < messages.size) {
            messages.subList(start, messages.size).clear()
            mainChatAdapter?.notifyDataSetChanged()
            if (messages.isNotEmpty()) binding.recyclerView.scrollToPosition(messages.size - 1)
        }
    }



    override fun getViewBinding(): ActivityMainChatBinding {// Inflate the view binding for this activity 
        return ActivityMainChatBinding.inflate(layoutInflater)
    }

    // Declare the ViewModel type used by this activity 
    override fun getViewModelClass(): Class<ChatViewModel> {
        return ChatViewModel::class.java
    }

    private fun rollbackPendingUserMessage() {
        // Removes the last entry only when it is a user message, so if a reply was already
        // appended nothing is taken away; the list is re-rendered and scrolled either way.
        if (messages.isNotEmpty() && messages.lastOrNull()?.role == "user") {
            messages.removeAt(messages.size - 1)
        }
        mainChatAdapter?.setData(messages)
        mainChatAdapter?.notifyDataSetChanged()
        if (messages.isNotEmpty()) {
            binding.recyclerView.scrollToPosition(messages.size -  1 )
        }
    }

    // Decide whether the background should be treated as a video or image 
    private fun loadBackground(url: String?) {
        // A null url becomes an empty string and takes the image branch. Only a URL ending in
        // ".mp4", in any letter case, is played as video.
        val backgroundUrl = url.orEmpty()
        if (backgroundUrl.endsWith(".mp4", true)) {
            // Hide image view and show video view 
            binding.img.visibility =  View.GONE
            binding.videoView.visibility =  View.VISIBLE
            // Prepare ExoPlayer with local caching 
            releaseVideoPlayer()
            // The previous player was released just above, so exoPlayer never holds two players.
            // On a playback error the callback releases this player and loads the same URL into
            // the image view instead.
            exoPlayer = ExoPlayerCacheUtil.buildCachedPlayer(
                this,
                backgroundUrl
            ) { error ->
                LogUtil.e(TAG, "Video playback error: ${error.message}")
                // Release the player when an error occurs 
                releaseVideoPlayer()
                // Fall back to loading the URL as an image if playback fails 
                binding.img.visibility =  View.VISIBLE
                binding.videoView.visibility =  View.GONE
                GlideUtil.loadImage(this, backgroundUrl, binding.img)
            }
            binding.videoView.player = exoPlayer
        } else {
            // Show image view and hide video view when URL is not a video 
            binding.img.visibility =  View.VISIBLE
            binding.videoView.visibility =  View.GONE
            // Clear any existing player before showing image content 
            releaseVideoPlayer()
            // If not video, treat as image 
            GlideUtil.loadImage(this, backgroundUrl, binding.img)
        }
    }

    // Release video player and detach from view 
    private fun releaseVideoPlayer() {
        // Releases through the cache utility, then drops both the field and the view's reference
        // so nothing keeps the released player.
        ExoPlayerCacheUtil.releasePlayer(exoPlayer)
        exoPlayer = null
        binding.videoView.player = null
    }

    // Release audio player and reset state 
    private fun releaseMediaPlayer() {
        mediaPlayer?.let {
            // stop is called only while playing; reset and release then run in every case, and the
            // field is nulled even when no player existed.
            if (it.isPlaying) it.stop()
            it.reset()
            it.release()
        }
        mediaPlayer = null
    }

    // Observes the chat view model's results and routes each one to the UI.
    override fun initObserver() {
        super.initObserver()

        // Compares each custom role's id with aiAdConfigId; isCustomRole becomes true only when
        // one of them matches. The loading flag is cleared before the queue is flushed, so a
        // re-queued check can request again.
        viewModel.customRoleListResult.observe(this, ObserverAdapter { list ->
            isCustomRole = list.any { it.id == aiAdConfigId }
            customRoleLoading = false
            flushCustomRolePendingActions()
        })

        viewModel.customRoleListError.observe(this, ObserverAdapter {
            // A failed list request counts as not custom, so queued features open instead of
            // waiting forever.
            isCustomRole = false
            customRoleLoading = false
            flushCustomRolePendingActions()
        })

        /**
         * 角色聊天上下文
         */
        viewModel.getAiAdConfigResult.observe(this, ObserverAdapter { details ->

            Log.d(TAG, "getAiAdConfigResult: $details" + "-----" + AppDataManager.intimacyConfigData)

            // Stored first because the gift cache key, the unlock flags and the tracking string
            // below all read aIDetailsData.
            aIDetailsData = details

            // Shows the cached gift config at once; giftConfigListResult later replaces it and
            // writes the cache again.
            loadGiftConfigFromCache()  // 取出历史配置
            // Requested once the role's id is known, so the cache key and unlock flags use it.
            viewModel.giftConfigList()

            // The bar's max is the next stage's threshold and its progress the current value; for
            // example intimacy 120 with a next threshold of 300 gives a bar at 120 of 300. At the
            // top stage there is no next stage, so the bar is left unchanged.
            val currentStage = IntimacyConfigUtil.getCurrentStageLevel(details.intimacyValue)
            binding.intimacyTv.text = IntimacyConfigUtil.getIntimacyConfig(details.intimacyValue)?.name +
                ":  " + details.intimacyValue
            val next = IntimacyConfigUtil.getNextStage(details.intimacyValue)
            val progUpNum = next?.threshold
            progUpNum?.let {
                binding.intimacyProgressBar.max = progUpNum
                binding.intimacyProgressBar.setProgress(details.intimacyValue, true)
            }

            LogUtil.d("ChatActivity", "currentIntimacyLevel: $currentStage")

            // The character detail observer is the one that asks for chat history, so history
            // always arrives after the role config; setData then fills the header from
            // aIDetailsData.
            viewModel.characterDetail(aiAdConfigId)
            setData()

            /**
             * 获取模式UI
             */
            viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            // Runs after chatModeGet so the daily send count used by onMessageSent is loaded too;
            // the loading flag drops any call made while a load is running.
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

        })

        viewModel.characterDetailResult.observe(this, ObserverAdapter {
            // Asks for history page 1 with 20 records and the opening remarks, issued before
            // roleDetails is rebuilt in this same callback.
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
            // Only non-blank measurements are joined with "-"; for example bust "88", a blank
            // waist and hip "90" give "88-90", and all three blank add no line.
            if (threeMeasure.isNotEmpty()) {
                roleDetailsList.add("三围：${threeMeasure.joinToString("-")}")
            }

            // 简介
            it.introduction?.takeIf { intro -> intro.isNotBlank() }?.let { intro ->
                roleDetailsList.add("简介：$intro")
            }

            // 最后用换行符拼接
            roleDetails = roleDetailsList.joinToString("\n")
        })

        // Same header update as getAiAdConfigResult, driven by the boosted value; the cached
        // intimacyValue is updated too, so later level checks such as onClickChangeName see it.
        viewModel.intimacyBoostByAdResult.observe(this, ObserverAdapter {
            Log.d(TAG, "intimacyBoostByAdResult: " + it)
            val currentStage = IntimacyConfigUtil.getCurrentStageLevel(it.currentIntimacy)
            binding.intimacyTv.text = IntimacyConfigUtil.getIntimacyConfig(it.currentIntimacy)?.name +
                ":  " + it.currentIntimacy

            val next = IntimacyConfigUtil.getNextStage(it.currentIntimacy)
            val progUpNum = next?.threshold
            progUpNum?.let { threshold ->
                binding.intimacyProgressBar.max = threshold
                binding.intimacyProgressBar.setProgress(it.currentIntimacy, true)
            }
            aIDetailsData?.intimacyValue = it.currentIntimacy
        })

        viewModel.aiIntimacyAddResult.observe(this, ObserverAdapter {
            Log.d(TAG, "aiIntimacyAddResult: " + it)
            // The undone count is written into the shared AppDataManager config, and the local
            // intimacy into the cached details; the header text is not refreshed here.
            AppDataManager.intimacyConfigData?.undoneCount = it.undoneCount
            aIDetailsData?.intimacyValue = it.intimacyAfter

            // Acts only for an online-time claim (the timer finished and a claim was in flight).
            // With no undone rewards left the bar is hidden; otherwise a new timer cycle starts.
            if (isTimerCompleted && isTimerReceive) {
                isTimerReceive = false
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

            // Shows the reward dialog once for the claim started by the progress bar tap, with the
            // amount just added.
            if (isRewardUp) {
                isRewardUp = false
                showAginUnlockDialog(it.intimacyAdd.toString())
            }
        })

        viewModel.getUndoneCountResult.observe(this, ObserverAdapter {
            // Zero undone rewards fill and hide the bar; any other count shows it and starts the
            // companion timer.
            if (it.undoneCount == 0) {
                binding.progressBar.max = 10000
                binding.progressBar.progress = 10000
                binding.progressBarTv.text = "已领取"
                binding.progressBarLl.visibility = View.GONE
            } else {
                binding.progressBarLl.visibility = View.VISIBLE
                setOnLineTimer()
            }
        })

        viewModel.singleChatResult.observe(this, ObserverAdapter {
            Log.d(TAG, "singleChatResult: " + it)
            // A type 2 reply reloads the history from the server instead of appending, and that
            // rebuild replaces the whole list.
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
                val lastRole = messages.lastOrNull()?.role ?: ""
                // A trailing assistant entry is replaced rather than followed, so two replies
                // never stack; after a normal send the last entry is the user message and the
                // reply is simply appended.
                if (lastRole == "assistant") {
                    messages.removeAt(messages.size - 1)
                }
                messages.add(aimsg)
                mainChatAdapter?.setData(messages)
                mainChatAdapter?.notifyDataSetChanged()
                binding.recyclerView.scrollToPosition(messages.size - 1)
                // Sending is re-enabled only after the reply is in the list. The apiException and
                // errorState handlers reset it on failure.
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
        })

        viewModel.imageGenerationCreateResult.observe(this, ObserverAdapter {
            Log.d(TAG, "imageGenerationCreateResult: " + it)
            dismissLoadingDialog()

            // An empty image URL does nothing, including leaving the loading dialog dismissed with
            // no picture shown.
            if(!it.imageUrl.isNullOrEmpty()){
                // Messages are matched by msgId against the reply's recordId as a string, and the
                // first match wins.
                val targetMsgId = it.recordId?.toString() ?: ""

                var index = -1
                for (i in messages.indices) {
                    if (messages[i]?.msgId == targetMsgId) {
                        index = i
                        break
                    }
                }

                // When no message matches, the list stays as it is, but the picture dialog below
                // still opens.
                if (index >= 0) {
                    // 用 copy，不能给 null 默认值，不然就不是“只更新 imageUrl”了
                    val old = messages[index]
                    messages[index] = old?.copy(imageUrl = it.imageUrl)
                    // 最稳：直接刷新整列表，适配一定没问题
                    mainChatAdapter?.notifyDataSetChanged()
                }

                ChatPictureDialog(this,it.imageUrl).show()
            }

        })

        viewModel.errorState.observe(this, ObserverAdapter {
            dismissLoadingDialog()
            // A send that failed without an API error (no network, a timeout) is taken back, so
            // sending is enabled again; the apiException observer has already reset an API error.
            if (sending) {
                sending = false
                rollbackPendingUserMessage()
            }
            // If the mode dialog was waiting on chatModeGet, it still opens after an error with the
            // chatModeUnlockData held; with none it stays shut (null would request again, in a loop).
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                chatModeUnlockData?.let { showChangeModelDialog(it) }
            }
        })

        viewModel.getAiHistoryInfoResult.observe(this, ObserverAdapter {
            Log.d(TAG, "getAiHistoryInfoResult: " + it)

            // The list is rebuilt from scratch on every history result, so a reload drops any
            // local entries that were not yet in the history.
            messages.clear()

            if (!aIDetailsData?.introduction.isNullOrEmpty()) {
                // ✅ 用“全局信任拐点”控制（阈值要用 Int 比较）
                val trustStartAt = IntimacyConfigUtil.getStageByIndex(1)?.threshold
                val currentIntimacy = aIDetailsData?.intimacyValue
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

            // Added on every rebuild, even when roleDetails is empty, so clearLocalHistory always
            // finds a "details" boundary after a history load.
            messages.add(
                MessageListRequest(
                    role = "details",
                    text = roleDetails
                )
            )

            // Records are added in reverse of the received order, so the first record returned
            // ends up at the bottom next to the input. Each record can add up to two entries: a
            // transfer or user entry, then an assistant entry.
            it.records.reversed().forEach { model ->

                val isUserTransfer = (model.messageType == 2)
                // Type 3 is the AI's transfer: it adds an assistant transfer entry and suppresses
                // the user entry below; type 2 is the user's transfer and adds a user entry even
                // with an empty question.
                val isAiTransfer  = (model.messageType == 3)
                val userQuestion = model.userQuestion?.trim().orEmpty()
                val aiAnswer = model.aiAnswer?.trim().orEmpty()
                val msgId = model.id?.trim().orEmpty()

                if (isAiTransfer){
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
                if (userQuestion.isNotEmpty() || isUserTransfer) {
                    if (!isAiTransfer){
                        val userMsg = MessageListRequest(
                            role = "user",
                            text = userQuestion,
                            messageType = if (isUserTransfer) 2 else null,
                            transferAmount = model.transferAmount,
                            transferRemark = model.transferRemark,
                            transferReceiveStatus = model.transferReceiveStatus
                        )
                        messages.add(userMsg)
                    }
                }

                // 再加 assistant（aiAnswer 或 imageUrl 有内容时）
                if (aiAnswer.isNotEmpty() || !model.imageUrl.isNullOrEmpty()) {
                    // A text answer or an image URL is enough; for example a record with only an
                    // imageUrl still adds an assistant entry with empty text and the record id as
                    // msgId.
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
        })

        viewModel.contentAiAdUnlockDetailAddResult.observe(this, ObserverAdapter {

            Log.d(TAG, "contentAiAdUnlockDetailAddResult: " + it)

            // A false result shows nothing and leaves the unlock dialog open.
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

        })

        viewModel.chatModeUnlockResult.observe(this, ObserverAdapter {
            // The open dialog is updated before the field; when a mode unlock was pending, that
            // mode is selected in the dialog and the pending value is cleared.
            changeModelDialog?.setData(it)
            chatModeUnlockData = it
            if (pendingUnlockMode != 0) {
                changeModelDialog?.selectMode(pendingUnlockMode)
                pendingUnlockMode = 0
            }
        })

        viewModel.chatModeSaveResult.observe(this, ObserverAdapter {
            // The saved result also replaces the held mode data, so a later open of the mode
            // dialog shows the new mode.
            ToastUtil.showMessage("模式更换成功")
            changeModelDialog?.setData(it)
            chatModeUnlockData = it
        })

        viewModel.chatSettingsResult.observe(this, ObserverAdapter {
            // Stored for the settings screen, then background music and both bubble styles are
            // applied; onResume requests this each time.
            chatSettings = it
            applyChatBgm(it)
            mainChatAdapter?.setChatBubbleStyle(it.aiBubbleStyle(), it.userBubbleStyle())
        })

        viewModel.chatModeGetResult.observe(this, ObserverAdapter {
            // When the mode dialog was waiting on this data it opens now, and only once, because
            // the flag is cleared first.
            chatModeUnlockData = it
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                showChangeModelDialog(it)
            }
        })

        viewModel.privateAlbumListResult.observe(this, ObserverAdapter {
            Log.d(TAG, "privateAlbumListResult: " + it)
            // Every album list result opens the outfit dialog; the list is requested only from
            // openChangeClothes.
            showChangeClothesDialog(it)
        })

        viewModel.dressChangeGetResult.observe(this, ObserverAdapter {
            // Only a non-empty outfit background replaces the screen background; because onResume
            // asks for this each time, an outfit overrides the role's bgImg set in setData.
            if (!TextUtils.isEmpty(it.dressBgUrl)) {
                loadBackground(it.dressBgUrl!!)
            }
        })

        viewModel.dressChangeSaveResult.observe(this, ObserverAdapter {
            // On success the outfit is fetched again, and that result loads it as the background.
            loadingDialog.dismiss()
            if (it) {
                viewModel.dressChangeGet(aiAdConfigId)
            } else {
                ToastUtil.showMessage("更衣失败，请稍后重试")
            }
        })

        viewModel.dressChangeSaveError.observe(this, ObserverAdapter {
            loadingDialog.dismiss()
            ToastUtil.showMessage("更衣失败，请稍后重试")
        })

        viewModel.haremJoinResult.observe(this, ObserverAdapter {
            Log.d(TAG, "haremJoinResult: " + it)
            // Marked locally so the next startAddHarem skips the server check and opens the palace
            // list directly.
            aIDetailsData?.joinedHarem = true
            ToastUtil.showMessage("加入成功")
            openHaremPalace()
        })

        viewModel.haremCheckJoinResult.observe(this, ObserverAdapter {
            // Already joined opens the list; otherwise a full harem (needExpand) first goes
            // through the expand unlock, and with room left the join unlock starts.
            if (it.alreadyJoined) {
                ToastUtil.showMessage("已在后宫中")
                openHaremPalace()
                return@ObserverAdapter
            }
            if (it.needExpand) {
                showAddPalaceDialog()
            } else {
                showAddHaremDialog()
            }
        })

        viewModel.haremExpandResult.observe(this, ObserverAdapter {
            // After a successful expand, the join unlock starts at once.
            ToastUtil.showMessage("宫殿增加成功")
            showAddHaremDialog()
        })

        viewModel.chatInspireRepliesResult.observe(this, ObserverAdapter {
            Log.d(TAG, "chatInspireRepliesResult: " + it)
            // Once replies arrive the loading view is swapped for the list; the inspiration click
            // listener had shown the loader.
            inspirationAdapter?.setData(it)
            inspirationAdapter?.notifyDataSetChanged()
            binding.inspirationLoading.visibility = View.GONE
            binding.inspirationRecyclerView.visibility = View.VISIBLE
        })

        viewModel.chatTtsResult.observe(this, ObserverAdapter {
            Log.d(TAG, "chatTtsResult: " + it)
            loadingDialog.dismiss()
            // The previous player is released before the URL is checked, so an empty fileUrl stops
            // playback and leaves currentPlayingMsgId as it was.
            releaseMediaPlayer()
            if (!TextUtils.isEmpty(it.fileUrl)) {
                try {
                    val player = MediaPlayer()
                    // prepareAsync returns at once; playback starts only in the prepared callback,
                    // and currentPlayingMsgId is cleared on completion or error.
                    player.setOnPreparedListener { player.start() }
                    player.setOnCompletionListener { currentPlayingMsgId = null }
                    player.setOnErrorListener { _, _, _ ->
                        currentPlayingMsgId = null
                        false
                    }
                    player.setDataSource(it.fileUrl)
                    player.prepareAsync()
                    mediaPlayer = player
                } catch (e: Exception) {
                    LogUtil.e(TAG, "chatTts init player failed: ${e.message}")
                    currentPlayingMsgId = null
                }
            }
        })

        viewModel.giftConfigListResult.observe(this, ObserverAdapter {
            Log.d(TAG, "giftConfigListResult: " + it)
            // The unlock state is applied before saving, and applyUnlockStateToGiftList reads the
            // previously cached config, so an item unlocked in the old cache or by a local flag
            // stays unlocked in the new one.
            giftConfigList = it
            applyUnlockStateToGiftList()
            saveGiftConfigToCache()
        })

        viewModel.loveRecordGenerateResult.observe(this, ObserverAdapter {
            Log.d(TAG, "loveRecordGenerateResult: " + it)
            showLoveRecordCardDialog(it)
        })

        viewModel.apiException.observe(this, ObserverAdapter {
            Log.d(TAG, "apiException: " + it)
            // Every API error ends the in-flight send and dismisses loading; a code not listed
            // below leaves the user's message in the list.
            sending = false
            dismissLoadingDialog()
            when (it.code) {
                // 400 only removes the pending user message.
                400  -> rollbackPendingUserMessage()
                // 601 removes the message and opens the ad-based unlock dialog that continues the
                // chat.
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
                // 602 shows the server's own message and records both a word-filter event and a
                // failed send.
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
                // 603 removes the message and offers the VIP page.
                603 -> {
                    rollbackPendingUserMessage()
                    showGoVipDialog()
                }
                // 607 always uses unlock dialog type 1, and 606 uses type 0 only when
                // App.isNoRisk() is true.
                607 -> {
                    rollbackPendingUserMessage()
                    showChatUnlocDialog(1)
                }
                606 -> {
                    rollbackPendingUserMessage()
                    if (App.isNoRisk()) {
                        showChatUnlocDialog(0)
                    } else {
                        showChatUnlocDialog(1)
                    }
                }
                // 609 opens the insufficient-coins dialog, whose button leads to the coin purchase
                // dialog.
                609 -> {
                    rollbackPendingUserMessage()
                    showInsufficientAmountDialog()
                }
            }
        })

    }


    override fun initData() {
        super.initData()
        // Must be set before the requests at the end of this method and before any click can read
        // it; a missing extra leaves it empty.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId") ?: ""
        mainChatAdapter = MainChatAdapter(this, 1)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = mainChatAdapter
        // When the list's bottom edge moves up, as when the keyboard opens, the scroll to the last
        // item is posted so that it runs after the new layout.
        binding.recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                binding.recyclerView.post {
                    val itemCount = mainChatAdapter?.itemCount ?: 0
                    if (itemCount > 0) {
                        binding.recyclerView.scrollToPosition(itemCount - 1)
                    }
                }
            }
        }
        //记录 输入框margin bottom
        val inputAreaParams = binding.bottomInputLayout.layoutParams as ViewGroup.MarginLayoutParams
        // Both margins are captured once here, so each insets pass sets them to the original plus
        // the new inset instead of adding to the previous value.
        val originInputAreaBottomMargin = inputAreaParams.bottomMargin
        val topViewParam = binding.topLayout.layoutParams as ViewGroup.MarginLayoutParams
        val originTopMargin = topViewParam.topMargin
        //键盘监听
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            binding.bottomMenu.isVisible = false
            // Every insets change, for example the keyboard opening, closes the bottom menu and
            // the suggestions panel and resets their icons.
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
            binding.inspirationLayout.isVisible = false
            updateMoreMenuIcon()
            // The keyboard height is the IME inset minus the navigation bar inset; for example 900
            // and 120 give 780 added to the input's bottom margin, and an IME inset at or below
            // the bar gives 0.
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val systemBarsHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val keyboardHeight = if (imeHeight > systemBarsHeight.bottom) {
                imeHeight - systemBarsHeight.bottom
            } else 0
            // The root keeps side and bottom system-bar padding but no top padding; the status bar
            // height goes into the top layout's margin instead, so the background runs under the
            // status bar.
            binding.bottomInputLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = originInputAreaBottomMargin + keyboardHeight
            }
            //不包括状态栏高度的padding
            v.updatePadding(
                left = systemBarsHeight.left,
                top = 0,
                right = systemBarsHeight.right,
                bottom = systemBarsHeight.bottom,
            )
            binding.topLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = originTopMargin + systemBarsHeight.top
            }
            insets
        }
        // These three run once per creation; the role config result drives the rest of the
        // loading.
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.getUndoneCount(aiAdConfigId)
        requestCustomRoleListIfNeeded()
        inspirationAdapter = InspirationSuggestionAdapter { msg ->
            // The same in-flight guard as the send button: a second reply would replace the first.
            if (sending) return@InspirationSuggestionAdapter
            sendMessageDirectly(msg)
            binding.inspirationLayout.isVisible = false
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
        }
        // Suggestions are shown as a vertical list inside the panel opened by the inspiration
        // button.
        binding.inspirationRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.inspirationRecyclerView.adapter = inspirationAdapter
        FontManager.applyFont(binding.hotNum)
        FontManager.applyFont(binding.messageInput)

        // 首次进入聊天模型弹窗（每天一次，非VIP和VIP分别判断是否弹出新手引导层）
        showChatModelDialogOnFirstEnter()
    }

    private fun showChatModelDialogOnFirstEnter() {
        // VIP and non-VIP users use separate date keys, so a change of VIP state on the same day
        // can show the guide again.
        val guideKey = if (App.isVIP()) {
            "chat_model_guide_shown_date_vip"
        } else {
            "chat_model_guide_shown_date_normal"
        }
        // 检查是否今日已显示过引导层
        if (isGuideShownToday(guideKey)) {
            return
        }
        // Posted so the guide runs after the first layout pass, and skipped if the activity is
        // finishing by then.
        binding.root.post {
            if (isFinishing || isDestroyed) return@post
            showChangeModelGuideIfNeeded(guideKey)
        }
    }

    /**
     * 新手引导层
     */
    private fun showChatModelGuideDialogOnce() {
        // The date is stored before the dialog shows, so it appears at most once per calendar day
        // even when dismissed at once.
        val guideKey = "chat_model_dialog_shown_date"
        // 检查是否今日已显示过引导层
        if (isGuideShownToday(guideKey)) {
            return
        }
        SpUtil.putString(this, guideKey, todayDate())
        showChatModelGuideDialog()
    }

    private fun showChangeModelGuideIfNeeded(guideKey: String) {
        // The date is checked again because this runs later, from a posted callback.
        if (isGuideShownToday(guideKey)) {
            return
        }
        // Kept invisible rather than gone so the layout still measures it while the hole position
        // is computed.
        binding.guideLayout.isInvisible = true
        binding.guideLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val changeModel2 = binding.changeModel2
                // Waits until both the overlay and the mode button have a height, then removes the
                // listener so the hole is computed only once.
                if (binding.guideLayout.height > 0 && changeModel2.height > 0) {
                    binding.guideLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    val location = IntArray(2)
                    changeModel2.getLocationInWindow(location)
                    val rootLocation = IntArray(2)
                    binding.guideLayout.getLocationInWindow(rootLocation)
                    // Button-centre coordinates relative to the overlay; for example a button at
                    // window (600, 1800), sized 80 by 60, with the overlay at (0, 0) gives a
                    // centre of (640, 1830) and a hole radius of 40 px plus 8 dp.
                    val targetX = location[0] - rootLocation[0] + changeModel2.width / 2f
                    val targetY = location[1] - rootLocation[1] + changeModel2.height / 2f
                    val holeRadius = max(changeModel2.width, changeModel2.height) / 2f + 8.dpToPx()
                    val rect = RectF(
                        targetX - holeRadius,
                        targetY - holeRadius,
                        targetX + holeRadius,
                        targetY + holeRadius
                    )
                    binding.guideMask.setHole(rect)
                    guideHoleRect = rect
                    binding.guideText.apply {
                        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        val params =
                            layoutParams as FrameLayout.LayoutParams
                        // 以左侧为锚点，水平按left定位，垂直按bottom定位
                        params.gravity = Gravity.START or Gravity.BOTTOM
                        // The text's left edge sits 20 dp left of the hole centre, and its bottom
                        // margin is the overlay height minus the hole's top plus 8 dp, so the text
                        // rests just above the hole.
                        val leftDistance = targetX - 20.dpToPx()
                        params.leftMargin = leftDistance.toInt()
                        //距离底部 = guideLayout高度 - target顶部Y + 8dp

                        val bottom = binding.guideLayout.height - rect.top
                        params.bottomMargin = bottom.toInt() + 8.dpToPx()
                        layoutParams = params
                    }
                    binding.guideLayout.isVisible = true
                    // The date is saved only once the guide is really shown, so a layout that
                    // never gets a height leaves it to try again on a later day.
                    SpUtil.putString(this@MainChatActivity, guideKey, todayDate())
                }
            }
        })
    }


    override fun initClick() {
        super.initClick()

        binding.guideLayout.setOnClickListener {
            // A tap anywhere on the overlay hides it for this session; the stored date keeps it
            // away for the rest of the day.
            binding.guideLayout.visibility = View.GONE
        }

        binding.back.setOnClickListener {
            finish()
        }
        mainChatAdapter?.setOnItemClickListener(object : MainChatAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: MessageListRequest?) {
            }

            override fun onPlayTipClick(
                type: MainChatAdapter.PlayTipType,
                dataBean: MessageListRequest?
            ) {
                // Matches on the enum constant's name as a string, so renaming a PlayTipType
                // constant stops its case from matching with no error.
                when (type.name) {
                    "LOVE_RECORD" ->
                        showLoveRecordCardDialog()

                    "MOMENTS" -> {
                        openRoleCenter(3)
                    }

                    "HAREM" -> {
                        viewModel.behaviorAdd(
                            behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            behaviorModule = "other",
                            behaviorType = "userClick",
                            pageName = "单人聊天页",
                            behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            name = "点击聊天添加后宫-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            referer = "首页", extend = ""
                        )
                        startAddHarem()
                    }

                    "PRIVATE_ALBUM" -> {
                        openRoleCenter(2)
                    }

                    "PUNISHMENT_GAME" -> {
                        viewModel.behaviorAdd(
                            behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            behaviorModule = "other",
                            behaviorType = "userClick",
                            pageName = "单人聊天页",
                            behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            name = "点击聊天栏惩罚游戏-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            referer = "首页", extend = ""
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
                            behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            behaviorModule = "other",
                            behaviorType = "userClick",
                            pageName = "单人聊天页",
                            behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            name = "点击快捷回复切换对话模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            referer = "首页", extend = ""
                        )
                        showVestChangeModelDialog()
                    }

                    "INTIMACY" -> {
                        val adId = AdIdGenerator.generateIdForAdGroupId()
                        // The ad delegate runs the callback after the reward, and the boost
                        // request carries the same ad id it was shown with.
                        AdShowManager.showRewardAd(
                            this@MainChatActivity,
                            PlayTipRewardAdDelegate(
                                adId,
                                adsViewModel,
                                AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
                                loadingDialog,
                                { viewModel.intimacyBoostByAd(aiAdConfigId, adId) }
                            ), false
                        )
                    }

                    "VIP" -> {
                        viewModel.behaviorAdd(
                            behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                            behaviorModule = "other",
                            behaviorType = "userClick",
                            pageName = "单人聊天页",
                            behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            name = "点击快捷回复开通会员-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                            referer = "首页", extend = ""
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
        
                            // openGroupPhoto runs the same custom-role check itself, so this
                            // action passes the check twice.
                            runIfCustomRoleSupported {
                                openGroupPhoto()
                            }

                    }
                }


            }

            override fun onPlayVoiceClick(position: Int, dataBean: MessageListRequest?) {
                val msgId = dataBean?.msgId
                if (!TextUtils.isEmpty(msgId)) {
                    // A new TTS request goes out when nothing is playing or a different message is
                    // tapped; tapping the message that is playing stops it and refreshes the list.
                    if (mediaPlayer == null || !mediaPlayer!!.isPlaying || currentPlayingMsgId != msgId) {
                        currentPlayingMsgId = msgId
                        loadingDialog.show()
                        viewModel.chatTts(aiAdConfigId, dataBean?.text.toString(), msgId.toString())
                    } else {
                        releaseMediaPlayer()
                        currentPlayingMsgId = null
                        mainChatAdapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onClickChangeName() {
                super.onClickChangeName()
                // 亲密度达到 2 级才可修改专属身份
                if (IntimacyConfigUtil.getCurrentStageLevel(aIDetailsData?.intimacyValue ?: 0) >= 2){
                    // Opens only at intimacy stage level 2 or above, worked out from the cached
                    // intimacy value (0 when details are missing).
                    val intent = Intent(this@MainChatActivity, ChangeNameActivity::class.java)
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
                val personaId = aIDetailsData?.id ?: 0
                this@MainChatActivity.handleChatPictureClick(
                    imageUrl = dataBean?.imageUrl,
                    aiRoleId = personaId
                ) { unlockResult ->
                    showLoadingDialog()
                    // The message id is parsed from msgId, 0 when it is missing or not numeric,
                    // and the unlock's operation and resource ids go along with the request.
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
            // Opens tab 0, which needs no custom-role check.
            openRoleCenter()
        }

        binding.root.setOnClickListener {
            hideKeyboard()
        }

        binding.exclusiveIdentity.setOnClickListener {
            // Opens the name change screen without the intimacy level check that onClickChangeName
            // applies.
            val intent = Intent(this@MainChatActivity, ChangeNameActivity::class.java)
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
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击顶部添加后宫-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            startAddHarem()
        }

        binding.menu.setOnClickListener {
            // Toggles only between VISIBLE and GONE; an INVISIBLE menu is made GONE on the first
            // tap.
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

                // Blank text or a send in flight does nothing, but the event is still consumed, so
                // Enter never inserts a line.
                if (!msg.isNullOrEmpty() && !sending) {
                    sendMessageDirectly(msg)
                    binding.messageInput.text?.clear()
                }
                return@setOnEditorActionListener true
            }
            false
        }

        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 输入框文本变化时更新更多菜单图标
                updateMoreMenuIcon()
            }
        })

        binding.inspiration.setOnClickListener {
            hideKeyboard()
            binding.bottomMenu.visibility = View.GONE
            updateMoreMenuIcon()
            // Opening the panel shows the loader and asks for fresh replies every time; closing it
            // only hides it.
            if (binding.inspirationLayout.visibility == View.GONE) {
                binding.inspiration.setImageResource(R.drawable.ic_more_send_true)
                binding.inspirationLayout.visibility = View.VISIBLE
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
            
            // With text the button sends, using the same blank and in-flight guard as the editor
            // action; without text it toggles the bottom menu and closes the suggestions panel.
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
                    behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                    behaviorModule = "other",
                    behaviorType = "userClick",
                    pageName = "单人聊天页",
                    behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                    behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                    name = "点击更多功能-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                    referer = "首页", extend = ""
                )
                hideKeyboard()
                binding.inspiration.setImageResource(R.drawable.ic_more_send)
                binding.inspirationLayout.visibility = View.GONE
                if (binding.bottomMenu.visibility == View.GONE) {
                    binding.moreMenu.setImageResource(R.drawable.ic_show_menu)
                    binding.bottomMenu.visibility = View.VISIBLE
                } else {
                    binding.moreMenu.setImageResource(R.drawable.ic_square_add)
                    binding.bottomMenu.visibility = View.GONE
                }
            }
        }
        binding.ivGift.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击礼物-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            val personaId = aIDetailsData?.id ?: 0
            // The dialog gets the gift list as it is now, which is null until a cached or fetched
            // config exists.
            val chatGiftDialog = ChatGiftDialog(
                this@MainChatActivity,
                personaId.toString(),
                giftConfigList?.gift
            )
            
            // A locked gift goes through the V5 unlock, which on success stores the flag
            // gift_unlock_{roleId}_{giftId} and refreshes the dialog; an unlocked gift closes the
            // dialog and plays its effect and sound.
            chatGiftDialog.setGiftClickListener { giftInfo ->
                viewModel.behaviorAdd(
                    behaviorValue = BehaviorTrigger.AI_GIFT_SHOW.value,
                    behaviorModule = "other",
                    behaviorType = "userClick",
                    pageName = "单人聊天页",
                    behaviorDesc = BehaviorTrigger.AI_GIFT_SHOW.desc,
                    behaviorName = BehaviorTrigger.AI_GIFT_SHOW.desc,
                    name = "点击礼物-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${giftInfo.giftName}",
                    referer = "首页", extend = ""
                )
                // 判断礼物是否需要解锁
                if (giftInfo.lock) {
                    // 礼物锁定，走 V5 解锁流程
                    V5UnlockManager.unlock(
                        activity = this@MainChatActivity,
                        point = V5UnlockPoint.AI_V5_GIFT,
                        aiId = personaId,
                        resourceId = giftInfo.id,
                        adTrigger = AdTrigger.AI_MAIN_CHAT_GIFT_UNLOCK.value,
                        onUnlocked = {
                            viewModel.behaviorAdd(
                                behaviorValue = BehaviorTrigger.AI_GIFT_SHOW.value,
                                behaviorModule = "other",
                                behaviorType = "other",
                                pageName = "单人聊天页",
                                behaviorDesc = BehaviorTrigger.AI_GIFT_SHOW.desc,
                                behaviorName = BehaviorTrigger.AI_GIFT_SHOW.desc,
                                name = "解锁成功-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${giftInfo.giftName}",
                                referer = "首页", extend = ""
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
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击顶部惩罚游戏-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            showPunishmentGameDialog()
        }
        binding.groupPhoto.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击顶部合照-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            openGroupPhoto()
        }
        binding.loveRecord.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击恋爱记录-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            showLoveRecordCardDialog()
        }
        binding.album.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击顶部私密相册-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            openRoleCenter(2)
        }
        binding.intimacyScene.setOnClickListener {
            startActivity(Intent(this@MainChatActivity, MainActivity::class.java).putExtra("extra_go_to_home_multi_scene", true))
        }
        binding.ranking.setOnClickListener {
            startActivity(Intent(this@MainChatActivity, RankingActivity::class.java).apply { aiAdConfigId?.let { putExtra("aiAdConfigId", it) } })
        }

        binding.ivChatSetting.setOnClickListener {
            // Set before launching so the launcher's result and the next onResume both know
            // settings may have changed.
            chatSettingsDirty = true
            chatSettingLauncher.launch(
                ChatSettingActivity.buildIntent(this@MainChatActivity, aiAdConfigId, chatSettings)
            )
        }

        binding.addHaremBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部加入后宫-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            startAddHarem()
        }

        binding.changeModel2.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部更换模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            showVestChangeModelDialog()
        }

        binding.punishmentGameBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部惩罚游戏-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            showPunishmentGameDialog()
        }

        binding.groupPhotoBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部合照-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            openGroupPhoto()
        }

        binding.changeClothesBottom.setOnClickListener {

            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部更衣-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            openChangeClothes()
        }

        binding.albumBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部私密相册-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            openRoleCenter(2)
        }

        binding.transferBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部转账-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            // The transfer screen gets the role id (0 when not loaded), config id, name and
            // avatar; its result comes back through transferLauncher.
            val intent = Intent(this@MainChatActivity, TransferActivity::class.java).apply {
                putExtra("aiRoleId", aIDetailsData?.id ?: 0)
                putExtra("aiAdConfigId", aiAdConfigId)
                putExtra("aiAdConfigName", aIDetailsData?.aiName)
                putExtra("aiAdConfigImg", aIDetailsData?.avatar)
            }
            transferLauncher.launch(intent)
        }

        binding.wechatMoments.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击头部朋友圈-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            openFriendMoments()
        }
        binding.friendBottom.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "单人聊天页",
                behaviorDesc = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                name = "点击底部朋友圈-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                referer = "首页", extend = ""
            )
            openFriendMoments()
        }
        binding.shareBottom.setOnClickListener {
            // The share text is the invitation line plus the role's introduction on a second line
            // when one exists.
            val builder = StringBuilder()
            builder.append("快来和 ${aIDetailsData?.aiName ?: "AI"} 聊天吧！")
            if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                builder.append("\n${aIDetailsData?.introduction}")
            }
            val shareText = builder.toString()
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, "分享到"))
        }
        binding.reportBottom.setOnClickListener {
            CustomerUtils.onLineCustomer(this@MainChatActivity)
        }
        binding.intimacyLayout.setOnClickListener {
            val adId = AdIdGenerator.generateIdForAdGroupId()
            val intimacyExplanationDialog = IntimacyExplanationDialog(this@MainChatActivity)
            // The tip listener gets an ad id generated here, so any reward ad started from the
            // explanation dialog uses it.
            intimacyExplanationDialog.setTipListener(IntimacyTipListener(this@MainChatActivity, adId))
            intimacyExplanationDialog.show()

        }

        binding.lookAds.setOnClickListener {
            // A fresh ad id per tap; after the reward the intimacy boost request reuses it.
            val adId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(
                this@MainChatActivity,
                ChatRewardAdCloseDelegate(
                    adId,
                    adsViewModel,
                    AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
                    loadingDialog,
                    { viewModel.intimacyBoostByAd(aiAdConfigId, adId) }
                ), false
            )
        }

        binding.progressBarLl.setOnClickListener {
            // The reward can be claimed only once the online timer has completed, and once per
            // cycle: a claim in flight (isTimerReceive) ignores further taps. Both flags are set
            // before the request goes out.
            if (isTimerCompleted && !isTimerReceive){
                isTimerReceive = true //已经领取在线奖励
                isRewardUp = true
                viewModel.aiIntimacyAdd(aiAdConfigId, "online_duration")
            }
        }
    }


    private fun giftConfigCacheKey(): String {
        // Keyed by the role's numeric id, so before the details load every role shares the key for
        // id 0.
        return SpConstants.giftConfigKey(aIDetailsData?.id ?: 0)
    }

    private fun loadGiftConfigFromCache() {
        // A missing cache leaves giftConfigList as it was.
        val cached = SpUtil.getObject(this, giftConfigCacheKey(), GiftConfigData::class.java)
        if (cached != null) {
            giftConfigList = cached
            applyUnlockStateToGiftList()
            LogUtil.d(TAG, "loadGiftConfigFromCache: ${cached.gift.size}")
        }
    }

    private fun saveGiftConfigToCache() {
        // Nothing is written while no config is held.
        val config = giftConfigList ?: return
        SpUtil.putObject(this, giftConfigCacheKey(), config)
        LogUtil.d(TAG, "saveGiftConfigToCache: ${config.gift.size}")
    }

    // An item is unlocked when the cached config marks it unlocked or a local unlock flag is set.
    private fun applyUnlockStateToGiftList() {
        // An item in the held config is unlocked when the previously cached config marks the same
        // id unlocked or a local flag exists; for example gift "g1" with the flag gift_unlock_5_g1
        // set for role 5 is unlocked. Locks are only ever cleared here, never set.
        val config = giftConfigList ?: return
        val aiId = aIDetailsData?.id ?: 0
        val gender = aIDetailsData?.gender ?: 0
        val cachedConfig = SpUtil.getObject(this, giftConfigCacheKey(), GiftConfigData::class.java)
        val apiGiftLock = cachedConfig?.gift?.associateBy({ it.id }, { it.lock }) ?: emptyMap()
        val apiPunishMLock = cachedConfig?.punishM?.associateBy({ it.id }, { it.lock }) ?: emptyMap()
        val apiPunishFLock = cachedConfig?.punishF?.associateBy({ it.id }, { it.lock }) ?: emptyMap()

        config.gift.forEach { gift ->
            val giftId = gift.id ?: return@forEach
            // Gift flags are keyed by role id and gift id only.
            if (apiGiftLock[giftId] == false || SpUtil.getBoolean(this, "gift_unlock_${aiId}_${giftId}")) {
                gift.lock = false
            }
        }

        config.punishM.forEach { punish ->
            val punishId = punish.id ?: return@forEach
            // Punishment flags also carry the gender, matching the key written in
            // showPunishmentGameDialog, so flags for one gender never unlock the other list.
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
        // Unlocks the matching gift in the held config; the cache is then rewritten and the open
        // gift dialog redraws.
        config?.gift?.find { it.id == data.id }?.lock = false

        saveGiftConfigToCache()
        (dialog as? ChatGiftDialog)?.refreshData()
    }

    private fun refreshPunishAfterUnlock(data: GiftData, dialog: Dialog? = null, aiId: Int = aIDetailsData?.id ?: 0, gender: Int = aIDetailsData?.gender ?: 0) {
        val config = giftConfigList
        // Gender 0 selects the male punishment list and any other value the female one, the same
        // rule showPunishmentGameDialog uses to pick the list it shows.
        val list = if (gender == 0) config?.punishM else config?.punishF
        list?.find { it.id == data.id }?.lock = false

        saveGiftConfigToCache()
        (dialog as? ChatInteractionDialog)?.refreshData()
    }

    private fun setData() {
        GlideUtil.loadImage(this, aIDetailsData?.avatar, binding.headImg)
        binding.name.text = aIDetailsData?.aiName
        // An empty background keeps whatever is shown, which may be an outfit background loaded by
        // dressChangeGetResult.
        if (!TextUtils.isEmpty(aIDetailsData?.bgImg)) {
            loadBackground(aIDetailsData?.bgImg)
        }

        // Gender 0 shows the boy icon; every other value, null included, shows the girl icon.
        when(aIDetailsData?.gender) {
            0 -> {
                binding.gender.setImageResource(R.drawable.ic_gender_boy)
            }
            else -> {
                binding.gender.setImageResource(R.drawable.ic_gender_girl)

            }
        }

        // Before the details load this shows the literal "null" in front of the label.
        binding.hotNum.text = "${aIDetailsData?.intimacyValue} 心动值"
    }

    /**
     * Whitespace-only input counts as empty, so it neither sends nor switches the icon.
     */
    private fun hasInputText(): Boolean = !binding.messageInput.text?.toString()?.trim().isNullOrEmpty()

    private fun updateMoreMenuIcon() {
        binding.moreMenu.setImageResource(
            when {
                // Text has priority over the open menu; with no text and the menu closed the add
                // icon shows.
                hasInputText() -> R.drawable.ic_square_send
                binding.bottomMenu.visibility == View.VISIBLE -> R.drawable.ic_show_menu
                else -> R.drawable.ic_square_add
            }
        )
    }

    private fun onMessageSent() {
        // VIP users skip both the tracking and the counting below.
        if (App.isVIP()) {
            LogUtil.d(TAG, "vest guide skipped: 会员豁免, expire=${App.userInfo?.expireTime}")
            return
        }

        BehaviorTracker.track(
            BehaviorTrigger.AI_CHAT_GUIDE_MSG_SEND,
            "other",
            "聊天页",
            ""
        )

        // After the guide fires once, sends are no longer counted until loadVestChatMode resets
        // the flag.
        if (vestGuideTriggered) return

        vestLocalSentCount++

        val config = VestChatModeManager.cached()
        // Without loaded mode data, a load is started and this send stays counted locally.
        if (config == null) {
            LogUtil.d(TAG, "vest guide skipped: 模式配置未就绪, localSent=$vestLocalSentCount")
            loadVestChatMode()
            return
        }

        // A threshold of 0 or less, or a guide already shown today, turns the check off.
        if (config.chatCountThreshold <= 0 || config.guideShownToday) return

        val todayTotal = config.todayChatCount + vestLocalSentCount
        LogUtil.d(TAG, "vest guide check: today=${config.todayChatCount} + localSent=$vestLocalSentCount = $todayTotal, threshold=${config.chatCountThreshold}")

        // For example todayChatCount 8 plus 2 local sends against a threshold of 10 triggers it.
        // The guide is marked as shown before the dialog opens, and the dialog is skipped when the
        // activity is finishing by then.
        if (todayTotal >= config.chatCountThreshold) {
            vestGuideTriggered = true
            BehaviorTracker.track(
                BehaviorTrigger.AI_CHAT_GUIDE_THRESHOLD,
                "other",
                "聊天页",
                "threshold=${config.chatCountThreshold};today=$todayTotal"
            )
            lifecycleScope.launch {
                VestChatModeManager.markGuideShown()
                if (!isFinishing && !isDestroyed) {
                    showVestLimitGuideDialog()
                }
            }
        }
    }

    private fun isGuideShownToday(dateKey: String): Boolean {
        // Compares the stored value with today's date string; an empty or older value means not
        // shown today.
        val saved = SpUtil.getStringOrEmpty(this, dateKey)
        return saved.isNotBlank() && saved == todayDate()
    }

    private fun todayDate(): String {
        // An ISO date such as yyyy-MM-dd in the device's default time zone, so the daily guides
        // reset at local midnight.
        return LocalDate.now().toString()
    }


    private fun sendMessageDirectly(msg: String) {
        hideKeyboard()
        val id = aIDetailsData?.id ?: 0
        // Nothing is appended or sent until the unlock grants; a role id of 0 or less is passed as
        // null.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
            aiId = if (id > 0) id else null,
            adTrigger = AdTrigger.AI_SELECT_FIRST_UNLOCK.value,
        ) { unlockResult ->
            message = MessageListRequest(
                role = "user",
                text = msg
            ).also { messages.add(it) }
            // Set only after the user message is appended, so any failure path that resets it can
            // remove that message.
            sending = true
            // A blank operation id from the unlock is replaced with a random UUID, so the request
            // always carries one.
            viewModel.singleChatCompletions(
                id = id,
                content = msg,
                operationId = unlockResult.operationId?.takeIf { it.isNotBlank() }
                    ?: UUID.randomUUID().toString(),
                resourceId = unlockResult.resourceId
            )
            mainChatAdapter?.setData(messages)
            mainChatAdapter?.notifyDataSetChanged()
            binding.recyclerView.scrollToPosition(messages.size - 1)
            // Each send restarts the 60-second inactivity window and resumes a paused companion
            // timer.
            resetInactivityTimer()
            onMessageSent()
        }
    }

    private fun hideKeyboard() {
        // Uses the input's window token, so it works whether or not the input has focus.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.messageInput.windowToken, 0)
    }

    private fun showAddHaremDialog() {
        // The join request runs only after the unlock grants; when the grant's resource id is
        // blank, the config id is used as the source event id.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            aiId = aiAdConfigId.toIntOrNull(),
            resourceId = aiAdConfigId,
            adTrigger = AdTrigger.AI_MAIN_CHAT_ADD_HAREM_ADS.value,
        ) { unlockResult ->
            viewModel.haremJoin(
                aiKey = aiAdConfigId,
                operationId = unlockResult.operationId.orEmpty(),
                sourceEventId = unlockResult.resourceId?.takeIf { it.isNotBlank() } ?: aiAdConfigId
            )
        }
    }


    private fun showUnlockDialog() {
        // A new dialog replaces the field on each call, and the unlock result observer dismisses
        // whichever one is stored.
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
                // After the reward, the continue-chat unlock is recorded with the dialog's ad
                // group id; its result observer then shows a toast and closes this dialog.
                AdShowManager.showRewardAd(
                    this@MainChatActivity,
                    UnlockRewardAdDelegate(
                        this@MainChatActivity,
                        adsViewModel,
                        AdTrigger.AI_AGAIN_UNLOCK.value,
                        adGroupId,
                        lookAdNum,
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
        // The listener's only action opens the VIP page; closing does nothing.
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
        // The type goes to both the dialog and its listener, and a fresh ad group id is generated
        // for each showing.
        val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()
        ChatUnlockDialog(context = this@MainChatActivity, type = type).apply {
            tipListener = ChatUnlockTipListener(type, this@MainChatActivity, adGroupId)
        }.show()
    }

    /**
     * 解锁关闭弹框提示开通会员
     */
    internal fun showVipDialogAfterUnlockClose() {
        // Its listener receives both the dialog and this activity.
        ArrearsNoticeDialog(this).apply {
            tipListener = VipAfterUnlockListener(this, this@MainChatActivity)
        }.show()
    }

    /**
     * 余额不足显示弹窗
     */
    private fun showInsufficientAmountDialog() {
        InsufficientAmountDialog(this).apply {
            // Only the dialog's button does anything: it opens the coin purchase dialog.
            setTipListener(object : InsufficientAmountDialog.TipListener {
                override fun showNativeAdView(nativeAdView: FrameLayout) {

                }

                override fun close() {

                }

                override fun button() {
                    showPurchaseCurrencyDialog()
                }
            })
        }.show()
    }

    /**
     * 购买充值
     */
    internal fun showPurchaseCurrencyDialog() {

        // 防止弹窗重复
        if (purchaseCurrencyDialog?.isShowing == true) {
            return
        }
        // Choosing a package opens the payment screen with request code 1001; onActivityResult
        // then shows a toast and closes this dialog.
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this).apply {
            tipListener = (object : PurchaseCurrencyDialog.TipListener {
                override fun close() {

                }

                override fun clickPackage(dataBean: CurrencyPackageBean?) {
                    val intent = Intent(this@MainChatActivity, VipPayActivity::class.java)
                    intent.putExtra("priceId", dataBean?.id.toString())
                    intent.putExtra("price", dataBean?.price.toString())
                    intent.putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                    intent.putExtra("purchaseSource", "V5_COIN")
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
        // A successful coin purchase closes the purchase dialog and forgets it, so the next open
        // builds a new one.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            purchaseCurrencyDialog?.dismiss()
            purchaseCurrencyDialog = null
        }

        // A successful VIP purchase started with REQUEST_CODE_VIP is tracked and reloads the mode
        // data, which also resets the local send count.
        if (requestCode == REQUEST_CODE_VIP && resultCode == RESULT_OK) {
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
        // Gender and role id default to 0 before the details load, so the male list is shown then.
        val aiId = aIDetailsData?.id ?: 0
        val gender = aIDetailsData?.gender ?: 0
        val punishList: List<GiftData>? =
            if (gender == 0) giftConfigList?.punishM else giftConfigList?.punishF
        val dialog = ChatInteractionDialog(
            this,
            gender,
            aiId.toString(),
            punishList
        )

        // A locked game goes through the V5 unlock, which stores
        // gift_unlock_{gender}_{roleId}_{id} and refreshes the dialog; an unlocked one closes the
        // dialog and plays the effect without sound.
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
                    aiId = aiId,
                    resourceId = gift.id,
                    adTrigger = AdTrigger.AI_MAIN_CHAT_PUNISHMENT_GAME_UNLOCK.value,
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
                    SpUtil.putBoolean(
                        this,
                        "gift_unlock_${gender}_${aiId}_${gift.id}",
                        true
                    )
                    refreshPunishAfterUnlock(gift, dialog, aiId, gender)
                }
            } else {
                // Dismiss the list dialog then play directly with the gift's effectUrl.
                dialog.dismiss()
                GiftPlayDialog(
                    this,
                    gift.effectUrl
                ).show()
            }
        }
        dialog.show()
    }


    /**
     * 弹出“对话遇限提示框”
     */
    private fun showChatModelGuideDialog() {
        // Confirming opens the mode selection; cancelling does nothing.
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
        // The counters are reset after every completed load, whatever it returned, so sends made
        // during the load are dropped from the local count.
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            VestChatModeManager.load()
            vestLocalSentCount = 0
            vestGuideTriggered = false
            vestChatModeLoading = false
        }
    }

    private fun showVestChangeModelDialog() {
        // Cached data opens the dialog at once; otherwise it is loaded, a failed load shows a
        // toast, and a tap during a running load is ignored.
        val cached = VestChatModeManager.cached()
        if (cached != null) {
            showVestModeDialog(cached)
            return
        }
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            val loaded = VestChatModeManager.load()
            vestChatModeLoading = false
            if (isFinishing || isDestroyed) return@launch
            if (loaded == null) {
                ToastUtil.showMessage("模式信息获取失败，请稍后重试")
                return@launch
            }
            showVestModeDialog(loaded)
        }
    }

    private fun showVestModeDialog(data: VestChatModeData) {
        // Returns when the activity is finishing or the dialog is already showing, so repeated
        // triggers never stack dialogs.
        if (isFinishing || isDestroyed) return
        if (vestChatModeDialog?.isShowing == true) return
        vestChatModeDialog = VestChatModeDialog(this, data).apply {
            setTipListener(ChatModeDialogListener(this, this@MainChatActivity))
        }
        vestChatModeDialog?.show()
    }

    internal fun showVestLimitGuideDialog() {
        // The same guards as showVestModeDialog, so the guide never stacks; the show is tracked
        // only when the dialog is actually opened.
        if (isFinishing || isDestroyed) return
        if (vestLimitGuideDialog?.isShowing == true) return
        vestLimitGuideDialog = VestPromptDialog(
            this,
            "想要更沉浸的对话吗",
            "切换VIP专属模式，更懂对话节奏\n更懂你的AI，仅限会员专属",
            "返回原模型",
            "开通会员解锁"
        ).apply {
            setTipListener(ChatVestLimitGuideListener(this, this@MainChatActivity))
        }
        vestLimitGuideDialog?.show()
        BehaviorTracker.track(
            BehaviorTrigger.AI_CHAT_GUIDE_DIALOG_SHOW,
            "userInto",
            "聊天页",
            "",
        )
    }

    private fun showChangeModelDialog(chatModeUnlockData: ChatModeUnlockData?) {
        // Without data the mode query goes out and the dialog opens from its result; a second call
        // while waiting is ignored.
        if (chatModeUnlockData == null) {
            if (pendingShowChangeModel) return
            pendingShowChangeModel = true
            viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            return
        }
        changeModelDialog = ChangeModelDialog(this, chatModeUnlockData).apply {
            setTipListener(object : ChangeModelDialog.TipListener {
                override fun lookAds(type: Int) {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                        "other",
                        "userClick",
                        "单人聊天页",
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        "点击未解锁模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${if(type == 2) "无限制" else if(type == 3) "爱意" else ""}",
                        "首页",
                        ""
                    )
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                        "other",
                        "other",
                        "单人聊天页",
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        "更换模式-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${if(type == 2) "无限制" else if(type == 3) "爱意" else ""}",
                        "首页",
                        ""
                    )
                    showUnlockModelTipDialog(type)
                }

                // Mode 3 needs a confirmation because each message then costs coins; other modes
                // save at once and close the dialog.
                override fun button(type: Int) {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                        "other",
                        "userClick",
                        "单人聊天页",
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                        "模式点击保存-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${if(type == 2) "无限制" else if(type == 3) "爱意" else ""}",
                        "首页",
                        ""
                    )

                    if (type == 3) {
                        // 需要消耗“10个心动币”
                        val tipDialog = TipDialog3(
                            this@MainChatActivity, "当前模型每条消息需消耗10个心动币,\n确认使用该模型吗?", "确定"
                        )
                        tipDialog.setTipListener(ChangeModelTipListener(tipDialog, this@MainChatActivity, type))
                        tipDialog.show()
                    } else {
                        viewModel.chatModeSave(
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
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
            "other",
            "other",
            "单人聊天页",
            BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            "更换模式弹窗展示-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
            "首页",
            ""
        )
    }  //点击更换衣服


    private fun openChangeClothes() {
        runIfCustomRoleSupported {
            // Only the album request happens here; its result opens the outfit dialog.
            viewModel.privateAlbumList(aiAdConfigId)
        }
    }


    private fun unlockAndSaveDress(bgUrl: String) {
        // A blank URL does nothing. The unlock's resource id argument is null, so the resource id
        // comes only from the grant.
        if (bgUrl.isBlank()) return
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_DRESS_CHANGE,
            aiId = aiAdConfigId.toIntOrNull(),
            null,
            AdTrigger.AI_MAIN_CHAT_CHANGE_CLOTHES_UNLOCK.value,
        ) { grant ->
            if (grant.operationId.isBlank()) {
                // A grant with a blank operation id is refused with a toast instead of sending the
                // save.
                ToastUtil.showMessage("解锁信息已失效，请退出重进")
                return@unlock
            }
            loadingDialog.show()
            viewModel.dressChangeSave(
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
                    // The dialog is closed before the unlock starts, so the unlock flow is the
                    // only one on screen.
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


    private fun showUnlockModelTipDialog(unlockMode: Int) {
        // A new ad id is generated on each call, even when only a tip dialog is shown.
        val adId = AdIdGenerator.generateIdForAdGroupId()

        when (unlockMode) {
            2 -> {
                // Mode 2 opens for VIPs and users with the exclusive avatar frame; others see a
                // task tip. Mode 3 needs VIP. Any other mode does nothing.
                val hasAvatarPrivilege =
                    App.isVIP() || App.userInfo?.hasExclusiveAvatarFrame == true

                if (!hasAvatarPrivilege) {
                    TipDialog3(
                        this,
                        "成为钻石会员即可解锁本档，由你掌控这段关系的节奏。",
                        "去完成",
                        "与TA的对话，多一分暧昧张力。"
                    ).apply {
                        tipListener = UnlockModelTaskTipListener(this, this@MainChatActivity)

                        show()
                    }
                } else {
                    // Stored before the unlock request so chatModeUnlockResult can select the mode
                    // when it arrives.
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
                        tipListener = UnlockModelVipTipListener(this, this@MainChatActivity)
                        show()
                    }

                }
            }
        }
    }

    /**
     * The resource id passed is the unlock point's own code, and the expand request uses the
     * grant's ids.
     */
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
        // A role id of 0 or less is passed as null for both the id and the resource id, but the
        // generate request still sends the raw id.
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

    private fun showLoveRecordCardDialog(data: LoveRecordGenerateData) {
        // Shows the generated record: days known, start date (empty when missing), an overall
        // match percentage and four named indices.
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

    private fun showLoveRecordDialog() {
        // VIP or permanent diamond members get the dialog built with mode 1; everyone else gets
        // the default one.
        val loveRecordDialog: LoveRecordDialog =
            if (App.isVIP() || App.userInfo?.hasPermanentDiamondMember == true) {
                LoveRecordDialog(this@MainChatActivity, 1)
            } else {
                LoveRecordDialog(this@MainChatActivity)
            }
        loveRecordDialog.tipListener = object : LoveRecordDialog.TipListener {
            override fun share() {
                val name = aIDetailsData?.aiName ?: "AI"
                val content = buildString {
                    append("快来和 $name 聊天吧！")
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
                        // After the reward, the dialog's count goes up by one.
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
                // From API 29 the save needs no storage permission; below that, the layout is kept
                // and saved only after the permission is granted.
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
                        pendingSaveLayout = layout
                    } else {
                        doSaveLayoutToGallery(layout)
                    }
                }
            }
        }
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
        // Every result is forwarded to ChatPictureDialog first, then the gallery request code is
        // checked.
        ChatPictureDialog.onStoragePermissionResult(requestCode, grantResults)
        if (requestCode == REQUEST_CODE_GALLERY) {
            // A denial or an empty result shows a toast and leaves pendingSaveLayout set.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        // A layout that has not been measured gives no bitmap and only a toast.
        val bitmap = viewToBitmap(layout)
        if (bitmap == null) {
            ToastUtil.showMessage("布局尚未完成绘制")
            return
        }
        lifecycleScope.launch {
            // Saved in the lifecycle scope as a PNG; the toast reports the returned success flag.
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


    /**
     * 陪伴计时器
     */
    private fun setOnLineTimer() {
        // No intimacy config or a duration of 0 or less leaves the timer off.
        val intimacyConfig = AppDataManager.intimacyConfigData ?: return
        val singleDurationMinutes = intimacyConfig.companionSingleDuration
        if (singleDurationMinutes <= 0) return

        // For example a 5-minute setting gives 300 seconds; the bar counts in steps out of 10000.
        timerTotalSeconds = singleDurationMinutes * 60
        timerElapsedSeconds = 0
        isTimerCompleted = false

        binding.progressBar.max = 10000
        binding.progressBar.progress = 0
        binding.progressBarTv.text = "陪伴"
        startTimerCycle()
    }

    private fun startTimerCycle() {
        // 重置状态
        timerElapsedSeconds = 0
        isTimerCompleted = false
        isTimerPaused = false

        // 清除之前的计时器
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }

        // 新建计时器
        timerRunnable = object : Runnable {
            override fun run() {
                // ✅ 这里不需要再判断暂停了，因为暂停时我们使用 removeCallbacks 停止了 Runnable
                timerElapsedSeconds++


                // 进度百分比 × 10000
                val progressPercent = (timerElapsedSeconds.toFloat() / timerTotalSeconds * 10000).toInt()
                // For example 45 of 300 seconds gives 1500 of 10000; the value is capped at 10000.
                binding.progressBar.progress = progressPercent.coerceAtMost(10000)

                // On completion the tick is not posted again and the inactivity runnable is
                // removed, so nothing pauses the finished timer; the reward tap then claims it.
                if (timerElapsedSeconds >= timerTotalSeconds) {
                    isTimerCompleted = true
                    inactivityRunnable?.let { handler.removeCallbacks(it) }
                    binding.progressBar.progress = 10000
                    binding.progressBarTv.text = "待领取"
                    return
                }

                handler.postDelayed(this, 1000)
            }
        }
        // The first tick runs one second after the cycle starts, and the inactivity window starts
        // at the same time.
        handler.postDelayed(timerRunnable!!, 1000)
        startInactivityTimer()
    }


    /** 启动/重置 1分钟无操作计时器 */
    private fun startInactivityTimer() {
        // Any earlier inactivity runnable is removed first, so calling this again restarts the
        // 60-second window.
        inactivityRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable = Runnable {
            pauseOnlineTimer()
        }
        // 60 seconds with no send pauses the companion timer.
        handler.postDelayed(inactivityRunnable!!, 1 * 60 * 1000)
    }

    /** 重置无操作计时器 */
    private fun resetInactivityTimer() {
        // A finished timer needs no inactivity window; a paused one resumes before the window
        // restarts.
        if (isTimerCompleted) return
        if (isTimerPaused) {
            resumeOnlineTimer()
        }
        startInactivityTimer() // 重新计时
    }

    /**
     * 暂停陪伴计时（停止回调，不消耗CPU）
     */
    private fun pauseOnlineTimer() {
        // Pausing only removes the tick callback; the elapsed seconds are kept, so resuming
        // continues from the same progress.
        if (!isTimerCompleted && !isTimerPaused) {
            isTimerPaused = true
            // ✅ 关键：停止计时，不再执行 Runnable
            timerRunnable?.let {
                handler.removeCallbacks(it)
            }
        }
    }

    /**
     * 继续陪伴计时（重新启动回调）
     */
    private fun resumeOnlineTimer() {
        // Removes the tick first so resuming never posts it twice, then continues one second
        // later.
        if (!isTimerCompleted && isTimerPaused) {
            isTimerPaused = false
            // ✅ 重新启动计时
            timerRunnable?.let {
                handler.removeCallbacks(it)
            }
            handler.postDelayed(timerRunnable!!, 1000)
        }
    }

    private fun stopOnlineTimer() {
        // Removes both callbacks so no runnable touches views after the activity is destroyed.
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }
    }

    private fun showAginUnlockDialog(num: String) {
        // One ad group id per dialog, shared by every ad watched from it; the delegate's
        // completion callback is empty.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val aginUnlockDialog = AginUnlockDialog(this, num)
        aginUnlockDialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    this@MainChatActivity, AginUnlockRewardAdDelegate(
                        adGroupId,
                        this@MainChatActivity,
                        aginUnlockDialog,
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        loadingDialog,
                        {}
                    ),
                    false
                )
            }

            override fun close() {
                // 无操作
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {}
        })
        aginUnlockDialog.show()
    }

    private fun applyChatBgm(settings: ChatSettingsData) {
        // A blank URL releases the player and returns before the enabled setting is stored.
        val bgmUrl = settings.backgroundMusicUrl.orEmpty()
        chatBgmUrl = bgmUrl.takeIf { it.isNotBlank() }

        if (bgmUrl.isBlank()) {
            ChatBgmPlayer.release()
            return
        }

        val enabled = settings.backgroundMusicEnabled == true
        // The enabled state is stored so onResume can follow it without the settings object.
        SpUtil.putBoolean(this, "chat_setting_music", enabled)

        if (enabled) {
            ChatBgmPlayer.play(bgmUrl)
        } else {
            ChatBgmPlayer.release()
        }
    }

    override fun onResume() {
        super.onResume()
        // ✅ 每次进入都请求，确保状态同步
        viewModel.apply {
            // Settings, outfit and mode are fetched again on every resume to pick up changes made
            // on other screens.
            chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
            dressChangeGet(aiAdConfigId)
            chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
        }

        loadVestChatMode()

        val bgmUrl = chatBgmUrl
        val music = SpUtil.getBoolean(this, "chat_setting_music")
        // Music plays only when the stored setting is on and a URL is known; otherwise the player
        // is released.
        if (music && !bgmUrl.isNullOrBlank()) {
            ChatBgmPlayer.play(bgmUrl)
        } else {
            ChatBgmPlayer.release()
        }

        // After the settings screen, settings are requested a second time in this resume and the
        // flag is cleared.
        if (chatSettingsDirty) {
            chatSettingsDirty = false
            viewModel.chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; onResume plays again or releases depending on the stored setting.
        ChatBgmPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the music, voice and video players and stops both timer callbacks.
        ChatBgmPlayer.release()
        releaseMediaPlayer()
        releaseVideoPlayer()
        stopOnlineTimer()
        purchaseCurrencyDialog?.takeIf { it.isShowing }?.dismiss()
        purchaseCurrencyDialog = null
    }

    private fun viewToBitmap(view: View): Bitmap? {
        val width = view.width
        val height = view.height
        // A view not yet laid out (zero width or height) returns null, which callers show as a
        // toast.
        if (width <= 0 || height <= 0) return null

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Draws the view in its current state at its own size onto an ARGB_8888 bitmap.
        view.draw(canvas)
        return bitmap
    }

    companion object {
        /**
         * Shown by runIfCustomRoleSupported whenever the role is a custom one.
         */
        private const val CUSTOM_ROLE_FEATURE_NOT_OPEN_TIP = "自建角色该功能未开放，敬请期待~"
        private const val GUIDE_SEND_COUNT = 3
        private const val REQUEST_CODE_STORAGE_PERMISSION = 1001
        /**
         * Internal so that other code in the module can start the VIP page with this code;
         * onActivityResult reacts to its successful result.
         */
        internal const val REQUEST_CODE_VIP = 1002
        private const val REQUEST_CODE_GALLERY = 1001
    }
}
