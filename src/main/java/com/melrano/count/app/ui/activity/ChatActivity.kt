/*
 * Data reaches the screen through ChatViewModel's LiveData. initData asks for the role config,
 * whose result starts the history request; history, replies and intimacy grants then rebuild or
 * extend messages, which refresh redraws and scrolls. Every ApiException from the view model comes
 * back to one observer, which withdraws the unanswered message and picks a dialog by its code.
 * Each dialog reports through its own ad delegate and AdTrigger value, and closing most of them
 * asks AdShowManager for an interstitial, which it skips for VIP. The pending message, the
 * countdown, the claim flag and the one-time retain are plain fields, so they start over when the
 * activity is recreated.
 */
package com.melrano.count.app.ui.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.data.exception.ApiException
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.ui.adapter.chat.MainChatAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.app.ui.dialog.chat.IntimacyExplanationDialog
import com.melrano.count.app.ui.dialog.chat.OpenVipDialog
import com.melrano.count.app.ui.dialog.chat.RetainDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AiIntimacyAddData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatHistoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SingleChatData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ChatAutoScrollSmoothScroller
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ChatUnlockNativeAdDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ChatUnlockRewardDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.FeedbackViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel
import java.util.UUID

/**
 * A role's chat as the ranking opens it (aiAdConfigId): the role, its history, a message and its
 * reply. Today's used-up messages are unlocked by an ad (601); a locked role by an ad or VIP
 * (OpenVipDialog, 603/606/607). The companion timer's reward, intimacy by ad (and one more ad after
 * each reward), the retain dialog on leaving, the appellation and the folding panel.
 */
class ChatActivity : BaseActivity<ActivityChatBinding, ChatViewModel>() {
    /**
     * A getter, not a stored value: every access returns the app-wide App.adsViewModel, so all ad
     * reports from this screen go to that one instance.
     */
    val adsViewModel: AdsViewModel get() = App.adsViewModel
    /**
     * Empty when the intent lacks the extra. It keys the role's requests and the stored
     * appellation, and send turns it into an Int, sending 0 when it is not numeric.
     */
    var aiAdConfigId: String = ""

    /** Set by a rewarded ad that granted intimacy; its result then offers one more ad. */
    var isRewardUp = false
    /**
     * Holds the VIP dialog while it is open. Its close callback clears it, and a later locked-role
     * error replaces it with a new dialog.
     */
    var openVipDialog: OpenVipDialog? = null

    /**
     * Filled by the role-config result. Until then, history gets no opening remark and the unlock
     * dialog gets a null popup text.
     */
    private var details: AIDetailsData? = null
    /**
     * This is the list handed to the adapter, and each change to it is followed by refresh, which
     * calls notifyDataSetChanged.
     */
    private val messages = mutableListOf<MessageListRequest?>()
    private var adapter: MainChatAdapter? = null
    /**
     * The user message sent and not yet answered. While it is non-null, send does nothing; a reply
     * clears it, and an ApiException removes it from messages.
     */
    private var pending: MessageListRequest? = null
    /**
     * Starts true, so the first toggle expands the panel.
     */
    private var folded = true
    private var foldedHeight = 0
    /**
     * Set on the first leave, so the retain dialog appears once and any later back press finishes
     * directly.
     */
    private var retained = false
    /**
     * A main-looper handler, so every countdown tick touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds left in the companion countdown; 0 means it never started or has run out.
     */
    private var timerLeft = 0
    /**
     * True from the start of the timer's reward ad until the next intimacy result, which marks the
     * timer taken.
     */
    private var timerClaiming = false
    /**
     * Each tick takes one second off, redraws and posts itself again only while time remains. At 0
     * it stops and the text switches to its done form: starting from 300, the three-hundredth tick
     * shows done.
     */
    private val timerTick = object : Runnable {
        override fun run() {
            timerLeft--
            showTimer()
            if (timerLeft > 0) handler.postDelayed(this, 1000)
        }
    }
    /**
     * Created on the first feedback submission. The success observer is attached in that same
     * step, before the request goes out, so the first result is not missed.
     */
    private val feedbackViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(this).get(FeedbackViewModel::class.java).also { vm ->
            vm.submitUserFeedbackResult.observe(this) { if (it) ToastUtil.showMessage("反馈成功") }
        }
    }

    override fun getViewBinding() = ActivityChatBinding.inflate(layoutInflater)
    override fun getViewModelClass() = ChatViewModel::class.java

    /**
     * Sets up the list before any result can arrive, reads the collapsed panel height, then starts
     * the config request that chains into the history request.
     */
    override fun initData() {
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").orEmpty()
        adapter = MainChatAdapter(this, 0).also { it.setData(messages) }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        showAppellation()
        // Read before any toggle, so it is the layout's own collapsed height; toggleFold later
        // overwrites layoutParams.height.
        foldedHeight = binding.foldLayout.layoutParams.height
        // Starts the load chain. The config result triggers the history request, which needs
        // details for the opening remark.
        viewModel.getAiAdConfig(aiAdConfigId)
        // One companion cycle of the configured minutes, counted while the chat is open.
        AppDataManager.intimacyConfigData?.companionSingleDuration?.takeIf { it > 0 }?.let {
            // Converts minutes to seconds, so 5 minutes gives 300. A null or non-positive duration
            // leaves the timer unstarted.
            timerLeft = it * 60
            showTimer()
            // The first tick comes one second after the full value is shown, so the display counts
            // 300, then 299, and so on.
            handler.postDelayed(timerTick, 1000)
        }
        // Every system back press goes through leave, so the retain dialog is offered once before
        // finishing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = leave()
        })
    }

    override fun initObserver() {
        viewModel.getAiAdConfigResult.observe(this, ChatObserverAdapter {
            val data = it as AIDetailsData
            details = data
            binding.name.text = data.aiName
            binding.introduction.text = data.introduction
            binding.intimacy.text = getString(R.string.chat_intimacy, data.intimacyValue)
            // History is requested only after details are set, because its observer reads the
            // opening remark; it is always page 1 with 20 records.
            viewModel.singleChatHistory(1, 20, aiAdConfigId, data.openingRemarks)
        })
        viewModel.getAiHistoryInfoResult.observe(this, ChatObserverAdapter {
            // What was said before the history came stays after it.
            val said = messages.toList()
            messages.clear()
            // The opening remark, if any, always goes first as a system message, even when the
            // history is empty.
            details?.openingRemarks?.let { text -> messages.add(MessageListRequest(role = "system", text = text)) }
            (it as ChatHistoryData).records.reversed().forEach { r ->
                if (!r.userQuestion.isNullOrEmpty()) messages.add(MessageListRequest(role = "user", text = r.userQuestion))
                // An answer is added for every record, even one without a question. Reversing
                // means a response listing B then A shows A's pair first.
                messages.add(MessageListRequest(role = "assistant", text = r.aiAnswer))
            }
            // A pending message is among these and is still the same object, so a later error can
            // still find and remove it.
            messages.addAll(said)
            // A jump rather than a smooth scroll, since the whole list was replaced.
            refresh(false)
        })
        viewModel.singleChatResult.observe(this, ChatObserverAdapter {
            // Clearing pending lets the next message be sent; the reply goes to the end and is
            // scrolled to smoothly.
            pending = null
            messages.add(MessageListRequest(role = "assistant", text = (it as SingleChatData).content))
            refresh(true)
        })
        viewModel.aiIntimacyAddResult.observe(this, ChatObserverAdapter {
            val data = it as AiIntimacyAddData
            // Shows the total after the grant, not the amount added.
            binding.intimacy.text = getString(R.string.chat_intimacy, data.intimacyAfter)
            // Any grant that arrives while a timer claim is running marks the timer taken, and
            // that state lives only in the timer's text.
            if (timerClaiming) {
                timerClaiming = false
                binding.timer.text = getString(R.string.chat_timer_taken)
            }
            // A reward's grant offers one more ad; the grant of that ad offers none.
            if (isRewardUp) {
                isRewardUp = false
                // The flag is cleared first, so this grant offers its extra ad only once; the
                // dialog shows the amount just added.
                showAginUnlockDialog(data.intimacyAdd.toString())
            }
        })
        viewModel.contentAiAdUnlockDetailAddResult.observe(this, ChatObserverAdapter {
            // Only a true result shows the toast; false or null stays silent.
            if (it == true) ToastUtil.showMessage("已成功解锁对话次数~")
        })
        // Every ApiException from ChatViewModel lands here, failures of the config and history
        // requests included; for those, pending is null and only the code switch runs.
        viewModel.apiException.observe(this, ChatObserverAdapter {
            val e = it as ApiException
            // The unanswered message is taken out so the user can send it again; send stayed
            // blocked until pending is cleared here.
            pending?.let { p -> messages.remove(p); refresh(false) }
            pending = null
            when (e.code) {
                601 -> showUnlockDialog()
                603, 607 -> showOpenVipDialog(1)
                // 606 offers the ad route (type 0) only when App.isNoRisk() is true; otherwise it
                // is VIP-only, like 603 and 607.
                606 -> showOpenVipDialog(if (App.isNoRisk()) 0 else 1)
                else -> ToastUtil.showMessage(e.message)
            }
        })
    }

    override fun initClick() {
        binding.back.setOnClickListener { leave() }
        binding.send.setOnClickListener { send() }
        // Returns true only for the send action, consuming it; other IME actions get their default
        // handling.
        binding.messageInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) send() }
        }
        binding.lookAds.setOnClickListener {
            // Each tap starts a reward ad under a new group id.
            AdShowManager.showRewardAd(this, ChatRewardAdDelegate(this, adsViewModel, AdIdGenerator.generateIdForAdGroupId(), loadingDialog), false)
        }
        binding.intimacy.setOnClickListener { showIntimacyDialog() }
        // The claim dialog opens only once the countdown has ended, no claim is running and the
        // reward was not already taken.
        binding.timer.setOnClickListener { if (timerLeft <= 0 && !timerClaiming && !isTimerTaken()) showTimerDialog() }
        binding.changeAppellation.setOnClickListener { showChangeAppellationDialog() }
        binding.foldBtn.setOnClickListener { toggleFold() }
        binding.feedback.setOnClickListener { showFeedbackDialog() }
    }

    /**
     * Every change redraws all rows. An empty list returns before scrolling, because index -1 is
     * no position.
     */
    private fun refresh(smooth: Boolean) {
        adapter?.notifyDataSetChanged()
        if (messages.isEmpty()) return
        if (smooth) {
            // New messages scroll smoothly to the last index; history uses the jump below instead.
            binding.recyclerView.layoutManager?.startSmoothScroll(
                ChatAutoScrollSmoothScroller(this).apply { targetPosition = messages.size - 1 })
        } else {
            binding.recyclerView.scrollToPosition(messages.size - 1)
        }
    }

    /** An empty message, or one while the last is unanswered, is not sent. */
    private fun send() {
        // The text is trimmed first, so "  hi " is sent as "hi" and whitespace alone counts as
        // empty.
        val text = binding.messageInput.text.toString().trim()
        if (text.isEmpty() || pending != null) return
        binding.messageInput.setText("")
        // The user's message shows at once as pending and is removed again if the request fails.
        pending = MessageListRequest(role = "user", text = text).also { messages.add(it) }
        refresh(true)
        // A non-numeric aiAdConfigId is sent as 0, and each message gets a new random UUID.
        viewModel.singleChatCompletions(aiAdConfigId.toIntOrNull() ?: 0, text, UUID.randomUUID().toString(), null)
    }

    /**
     * One stored appellation per role id; with no id in the intent, all such chats share the key
     * that ends in an underscore.
     */
    private fun appellationKey() = "chat_appellation_$aiAdConfigId"

    private fun showAppellation() {
        // An empty or missing stored value shows the default form of address instead.
        binding.appellation.text = getString(R.string.chat_appellation_shown, SpUtil.getStringOrEmpty(this, appellationKey()).ifEmpty { "你" })
    }

    /**
     * Taken is inferred from the displayed text, so it is not kept when the activity is recreated.
     */
    private fun isTimerTaken() = binding.timer.text == getString(R.string.chat_timer_taken)

    private fun showTimer() {
        // Whole seconds are passed to the string, e.g. 125 for two minutes and five seconds.
        binding.timer.text = if (timerLeft > 0) getString(R.string.chat_timer, timerLeft) else getString(R.string.chat_timer_done)
    }

    /** The folding panel: expanded it shows the whole introduction and the appellation. */
    private fun toggleFold() {
        val panel = binding.foldLayout
        folded = !folded
        // Measures with the current width fixed and the height unbounded, giving the full content
        // height as the expanded target.
        panel.measure(View.MeasureSpec.makeMeasureSpec(panel.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        // Starts from the current height, so a toggle during an animation turns back from wherever
        // the panel is; both directions take 200 ms.
        ValueAnimator.ofInt(panel.height, if (folded) foldedHeight else panel.measuredHeight).setDuration(200).apply {
            addUpdateListener {
                // Each frame writes the height into layoutParams and requests layout, which is
                // what resizes the panel.
                panel.layoutParams.height = it.animatedValue as Int
                panel.requestLayout()
            }
            addListener(if (folded) ChatFoldCollapseAnimatorListener(binding.foldBtn) else ChatFoldExpandAnimatorListener(panel, binding.foldBtn))
        }.start()
    }

    private fun leave() {
        if (retained) {
            finish()
            return
        }
        retained = true
        // Declared before it is assigned, so the listener built inside apply can refer to the
        // dialog it belongs to.
        lateinit var retainDialog: RetainDialog
        retainDialog = RetainDialog(this).apply {
            setTipListener(object : RetainDialog.TipListener {
                override fun lookAds() {
                    // The reward delegate receives the retain dialog itself, and the activity
                    // stays open.
                    AdShowManager.showRewardAd(this@ChatActivity, ChatRetainRewardAdDelegate(
                        AdTrigger.AI_AGAIN_LOOK.value, retainDialog, adsViewModel, AdIdGenerator.generateIdForAdGroupId(), loadingDialog, null
                    ), false)
                }

                override fun leave() {
                    // Dismisses first, then asks for the interstitial and finishes at once without
                    // waiting for the ad.
                    dismiss()
                    AdShowManager.showIntersAd(this@ChatActivity, ChatRetainCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
                    finish()
                }

                override fun showNativeAdView(nativeAdView: FrameLayout) =
                    AdShowManager.showNativeAd(this@ChatActivity, nativeAdView, ChatRetainNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
            })
        }
        retainDialog.show()
    }

    /** Today's messages are used up (601): an ad gives more. */
    private fun showUnlockDialog() {
        // The popup text comes from the role details and is null if they have not loaded.
        val dialog = UnlockDialog(this, details?.continueChatPopup, false)
        dialog.setTipListener(object : UnlockDialog.TipListener {
            override fun loadNativeAd(nativeAdView: FrameLayout) =
                AdShowManager.showNativeAd(this@ChatActivity, nativeAdView, ChatUnlockNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())

            override fun close() =
                AdShowManager.showIntersAd(this@ChatActivity, ChatUnlockCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())

            override fun sure(adGroupId: String, lookAdNum: Int) {
                // The dialog supplies the group id and ad count. The same group id goes into the
                // continue-chat unlock report that the delegate's callback sends.
                AdShowManager.showRewardAd(this@ChatActivity, ChatUnlockRewardDelegate(
                    this@ChatActivity, adGroupId, lookAdNum, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog
                ) { viewModel.contentAiAdUnlockDetailAdd(aiAdConfigId, "continue", adGroupId, "continue_chat") }, false)
            }
        })
        dialog.show()
    }

    /** The role is locked: type 0 unlocks it by an ad, type 1 only by VIP. */
    private fun showOpenVipDialog(type: Int) {
        // One group id for the dialog's whole life, so its reward ad and the free-unlock report
        // share it.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        openVipDialog = OpenVipDialog(this, type).apply {
            setTipListener(object : OpenVipDialog.TipListener {
                override fun lookAds() {
                    AdShowManager.showRewardAd(this@ChatActivity, ChatOpenVipRewardAdDelegate(
                        AdTrigger.AI_FREE_UNLOCK.value, this@ChatActivity, 1, adsViewModel, adGroupId, loadingDialog, null
                    ), false)
                }

                override fun openVip() = startActivity(Intent(this@ChatActivity, VipNewActivity::class.java))

                override fun counted(count: Int) {
                    // When the dialog reports its count, the free unlock is recorded under the
                    // shared group id and the dialog closes.
                    viewModel.contentAiAdUnlockDetailAdd(aiAdConfigId, "free", adGroupId, "free_chat")
                    dismiss()
                }

                override fun close() {
                    // Cleared before the interstitial, so the field never holds a closed dialog.
                    openVipDialog = null
                    AdShowManager.showIntersAd(this@ChatActivity, ChatOpenVipCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
                }

                // This dialog shows no native ad, so the callback does nothing.
                override fun showNativeAdView(nativeAdView: FrameLayout) {}
            })
        }
        openVipDialog?.show()
    }

    private fun showIntimacyDialog() {
        IntimacyExplanationDialog(this).apply {
            setTipListener(object : IntimacyExplanationDialog.TipListener {
                override fun lookAds() {
                    // Dismissed before the ad starts, so it is not left open behind it.
                    dismiss()
                    AdShowManager.showRewardAd(this@ChatActivity, ChatIntimacyRewardAdDelegate(
                        AdTrigger.AI_INTIMACY_EXPLAIN.value, this@ChatActivity, adsViewModel, AdIdGenerator.generateIdForAdGroupId(), loadingDialog, null
                    ), false)
                }

                override fun openVIP() = startActivity(Intent(this@ChatActivity, VipNewActivity::class.java))

                override fun showNativeAdView(nativeAdView: FrameLayout) = AdShowManager.showNativeAd(
                    this@ChatActivity, nativeAdView, ChatIntimacyNativeAdDelegate(adsViewModel, AdTrigger.AI_INTIMACY_UP_DIALOG_NATIVE.value), App.isVIP()
                )
            })
        }.show()
    }

    /** After a reward's intimacy: one more ad for more. */
    private fun showAginUnlockDialog(num: String) {
        // num is the amount added by the grant that opened this dialog.
        AginUnlockDialog(this, num).apply {
            setTipListener(object : AginUnlockDialog.TipListener {
                override fun lookAds() {
                    dismiss()
                    AdShowManager.showRewardAd(this@ChatActivity, ChatAginUnlockRewardAdDelegate(
                        AdIdGenerator.generateIdForAdGroupId(), this@ChatActivity, adsViewModel, AdTrigger.AI_AGAIN_LOOK.value, loadingDialog, null
                    ), false)
                }

                override fun close() = AdShowManager.showIntersAd(
                    this@ChatActivity, ChatAginUnlockCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP()
                )

                override fun showNativeAdView(nativeAdView: FrameLayout?) {
                    // A null ad view returns early and shows nothing.
                    AdShowManager.showNativeAd(
                        this@ChatActivity, nativeAdView ?: return, ChatAginUnlockNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP()
                    )
                }
            })
        }.show()
    }

    /** The companion timer ran out: its reward is claimed by an ad. */
    private fun showTimerDialog() {
        val dialog = PlainDialog(this)
        dialog.text("陪伴奖励", 18f)
        dialog.text("感谢你的陪伴，看一个视频领取亲密度")
        dialog.button("看视频领取") {
            dialog.dismiss()
            // Set before the ad starts and kept until an intimacy result arrives; meanwhile taps
            // on the timer are ignored.
            timerClaiming = true
            AdShowManager.showRewardAd(this, ChatTimerRewardAdDelegate(
                AdTrigger.AI_AGAIN_LOOK.value, this, adsViewModel, AdIdGenerator.generateIdForAdGroupId(), loadingDialog
            ), false)
        }
        dialog.button("关闭") {
            dialog.dismiss()
            AdShowManager.showIntersAd(this, ChatTimerCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
        }
        // The slot is added before show, and the native ad is requested only once the dialog is
        // showing, so its container is attached.
        dialog.addAdSlot()
        dialog.setOnShowListener {
            AdShowManager.showNativeAd(this, dialog.adSlot, ChatTimerNativeAdDelegate(adsViewModel, AdTrigger.AI_TIMER_DIALOG_NATIVE.value), App.isVIP())
        }
        dialog.show()
    }

    private fun showChangeAppellationDialog() {
        // Prefilled with the stored appellation, or empty.
        ChangeAppellationDialog(this, SpUtil.getStringOrEmpty(this, appellationKey())).apply {
            setTipListener(object : ChangeAppellationDialog.TipListener {
                override fun sure(nicknameStr: String?) {
                    val appellation = nicknameStr.orEmpty()
                    // An empty entry keeps the dialog open with a prompt, and nothing is stored.
                    if (appellation.isEmpty()) {
                        ToastUtil.showMessage("请输入称呼")
                        return
                    }
                    SpUtil.putString(this@ChatActivity, appellationKey(), appellation)
                    showAppellation()
                    dismiss()
                    // Calls the close callback too, so saving shows the same interstitial as
                    // closing.
                    close()
                }

                override fun close() = AdShowManager.showIntersAd(
                    this@ChatActivity, ChatChangeAppellationCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP()
                )

                override fun showNativeAdView(nativeAdView: FrameLayout?) {
                    AdShowManager.showNativeAd(
                        this@ChatActivity, nativeAdView ?: return, ChatChangeAppellationNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP()
                    )
                }
            })
        }.show()
    }

    private fun showFeedbackDialog() {
        FeedbackDialog(this).apply {
            setTipListener(object : FeedbackDialog.TipListener {
                override fun close() = AdShowManager.showIntersAd(
                    this@ChatActivity, ChatFeedbackCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP()
                )

                // Touching feedbackViewModel here creates it on the first submit and attaches its
                // result observer before the request is sent.
                override fun sure(peopleStr: String, sceneStr: String, halloffameStr: String) =
                    feedbackViewModel.submitUserFeedback(peopleStr, sceneStr, halloffameStr)
            })
        }.show()
    }

    override fun onDestroy() {
        // Removing the queued tick stops the countdown from running, and from holding this
        // activity, after it is destroyed.
        handler.removeCallbacks(timerTick)
        super.onDestroy()
    }
}
