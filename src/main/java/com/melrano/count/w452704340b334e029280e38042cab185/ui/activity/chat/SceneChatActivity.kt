/*
 * Runs a chat room with several roles in a fixed order. initData asks for the room info; its
 * result sets roles and then asks for the history, and only the history result rebuilds the
 * message list. Sending appends the user's line as pending, and a reply clears it and appends each
 * role's answer. An ApiException removes the pending line and picks a dialog by its code.
 * Subclasses supply roomType, roomId and the helpers that each dialog uses.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.app.ui.adapter.chat.MainChatAdapter
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MessageListRequest
import com.melrano.count.app.data.exception.ApiException
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneChatData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneHistoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneMessageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneReplyData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneRoleData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivitySceneChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VipTipDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.FeedbackViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel

/**
 * What the chats with several roles share (TwoChat, ThereChat, GroupChat, PlotChat): the room's
 * roles and history from the server, a message answered by each role in turn, and the dialogs the
 * server's refusals open (601 unlock by ad, 603 VIP, 606/607 chat unlock, 609 coins). Each screen
 * gives the ads and listeners of its own helpers.
 */
abstract class SceneChatActivity : BaseActivity<ActivitySceneChatBinding, ChatViewModel>() {
    /**
     * Read from App on every access, so the screen and its delegates share one AdsViewModel.
     */
    val adsViewModel: AdsViewModel get() = App.adsViewModel

    /** SCENE, GROUP or PLOT, and the room's id, as the server names them. */
    protected abstract val roomType: String
    protected abstract val roomId: String

    /** The room's roles, once the server named them. */
    var roles: List<SceneRoleData> = emptyList()
        private set
    /**
     * The same list object is handed to the adapter in initData, so a change here shows only after
     * refresh.
     */
    private val messages = mutableListOf<MessageListRequest?>()
    private var adapter: MainChatAdapter? = null
    /**
     * The user message still awaiting a reply. While it is set, send refuses new input, and an
     * error removes this exact object from messages.
     */
    private var pending: MessageListRequest? = null
    /**
     * Kept so that a second request does not open another dialog, and so that a paid result can
     * dismiss it.
     */
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null

    protected abstract fun unlockReward(adGroupId: String, lookAdNum: Int, onDone: (Boolean) -> Unit): RewardAdStateDelegate
    protected abstract fun unlockClose(): IntersAdStateDelegate
    protected abstract fun unlockNative(): NativeAdStateDelegate
    protected abstract fun chatUnlockListener(type: Int, adGroupId: String): ChatUnlockDialog.TipListener
    protected abstract fun insufficientClose(): IntersAdStateDelegate
    protected abstract fun insufficientNative(): NativeAdStateDelegate
    protected abstract fun purchaseClose(): IntersAdStateDelegate
    protected abstract fun vipAfterUnlockListener(dialog: ArrearsNoticeDialog): ArrearsNoticeDialog.TipListener

    /** The interstitial on entering the room, where the screen has one. */
    protected open fun enterInters(): IntersAdStateDelegate? = null

    /** The interstitial after the feedback dialog; a screen without one has no feedback button. */
    protected open fun feedbackClose(): IntersAdStateDelegate? = null
    protected open fun goVipClose(): IntersAdStateDelegate? = null
    protected open fun goVipNative(): NativeAdStateDelegate? = null

    /** The observer the screen registers its results with. */
    protected open fun <T> observer(block: (T) -> Unit): Observer<in T> = Observer(block)

    override fun getViewBinding() = ActivitySceneChatBinding.inflate(layoutInflater)
    override fun getViewModelClass() = ChatViewModel::class.java

    override fun initData() {
        // The adapter receives messages before anything has loaded; later changes reach it through
        // refresh.
        adapter = MainChatAdapter(this, 1).also { it.setData(messages) }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // feedbackClose is called here only to test for null. A screen that returns a delegate
        // gets a visible feedback button.
        binding.feedback.visibility = if (feedbackClose() == null) View.GONE else View.VISIBLE
        enterInters()?.let { AdShowManager.showIntersAd(this, it, App.isVIP()) }
        // Only the info is requested here. The history is requested from the info result, because
        // its intro lines need the roles.
        viewModel.sceneChatInfo(roomType, roomId)
    }

    override fun initObserver() {
        viewModel.sceneChatInfoResult.observe(this, observer { data: SceneChatData ->
            roles = data.roles.orEmpty()
            binding.title.text = data.title
            binding.roles.text = getString(R.string.scene_roles, roles.joinToString("、") { it.aiName.orEmpty() })
            // Requested after roles are set, so the history observer can write one intro line per
            // role.
            viewModel.sceneChatHistory(roomType, roomId)
        })
        viewModel.sceneChatHistoryResult.observe(this, observer { data: SceneHistoryData ->
            // What was said before the history came stays after it.
            val said = messages.toList()
            messages.clear()
            // Each role opens with a system line of its name and introduction; a role named A with
            // no introduction gives "A：".
            roles.forEach { messages.add(MessageListRequest(role = "system", text = "${it.aiName}：${it.introduction.orEmpty()}")) }
            data.records.orEmpty().forEach { messages.add(entry(it)) }
            // For example, records r1 and r2 plus one message m sent early give the intro lines,
            // then r1, r2, m.
            messages.addAll(said)
            refresh()
        })
        viewModel.sceneChatSendResult.observe(this, observer { data: SceneReplyData ->
            pending = null
            // Each reply goes through entry, so a reply that has an aiId shows as name：content.
            data.replies.orEmpty().forEach { messages.add(entry(it)) }
            refresh()
        })
        viewModel.apiException.observe(this, observer { e: ApiException ->
            dismissLoadingDialog()
            // The refused message leaves the list; the code says which dialog follows.
            pending?.let { messages.remove(it); refresh() }
            pending = null
            // Any code not listed shows the server's message as a toast.
            when (e.code) {
                601 -> showUnlockDialog()
                603 -> showGoVipDialog()
                // 606 picks type 0 when App.isNoRisk() is true and type 1 otherwise; 607 is always
                // type 1.
                606 -> showChatUnlocDialog(if (App.isNoRisk()) 0 else 1)
                607 -> showChatUnlocDialog(1)
                609 -> showInsufficientAmountDialog()
                else -> ToastUtil.showMessage(e.message)
            }
        })
        viewModel.contentAiAdUnlockDetailAddResult.observe(this, observer { ok: Boolean ->
            if (ok) ToastUtil.showMessage("已成功解锁对话次数~")
        })
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.send.setOnClickListener { send() }
        // Returns true only for the send action, so other editor actions keep their default
        // handling.
        binding.messageInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) send() }
        }
        binding.feedback.setOnClickListener { showFeedbackDialog() }
    }

    /**
     * A message without an aiId is the user's and keeps its content as is. A role's message is
     * prefixed with its name, so content hi from A reads A：hi, and null content becomes empty.
     */
    private fun entry(m: SceneMessageData) =
        if (m.aiId == null) MessageListRequest(role = "user", text = m.content)
        else MessageListRequest(role = "assistant", text = "${m.aiName}：${m.content.orEmpty()}")

    private fun refresh() {
        // The whole list is redrawn, because a history rebuild or an error removal changes
        // positions other than the end.
        adapter?.notifyDataSetChanged()
        // Scrolls to the newest line; an empty list is skipped, since it would give position -1.
        if (messages.isNotEmpty()) binding.recyclerView.scrollToPosition(messages.size - 1)
    }

    /** An empty message, or one while the last is unanswered, is not sent. */
    private fun send() {
        val text = binding.messageInput.text.toString().trim()
        if (text.isEmpty() || pending != null) return
        // The input is cleared and the line is shown before the server answers. If it is refused,
        // the ApiException observer removes this same object.
        binding.messageInput.setText("")
        pending = MessageListRequest(role = "user", text = text).also { messages.add(it) }
        refresh()
        viewModel.sceneChatSend(roomType, roomId, text)
    }

    /** The chat's free messages are used up (601): an ad gives more. */
    private fun showUnlockDialog() {
        val dialog = UnlockDialog(this, null, false)
        dialog.setTipListener(object : UnlockDialog.TipListener {
            override fun loadNativeAd(nativeAdView: FrameLayout) =
                AdShowManager.showNativeAd(this@SceneChatActivity, nativeAdView, unlockNative(), App.isVIP())

            override fun close() = AdShowManager.showIntersAd(this@SceneChatActivity, unlockClose(), App.isVIP())

            override fun sure(adGroupId: String, lookAdNum: Int) {
                // The result passed to onDone is ignored. The unlock is reported with the first
                // role's id, or with an empty id when no roles are known.
                AdShowManager.showRewardAd(this@SceneChatActivity, unlockReward(adGroupId, lookAdNum) {
                    viewModel.contentAiAdUnlockDetailAdd(roles.firstOrNull()?.aiId?.toString().orEmpty(), "continue", adGroupId, "continue_chat")
                }, false)
            }
        })
        dialog.show()
    }

    private fun showGoVipDialog() {
        val dialog = VipTipDialog(this)
        dialog.setTipListener(object : VipTipDialog.TipListener {
            override fun showNativeAdView(nativeAdView: FrameLayout) {
                // A screen without goVipNative shows no native ad in the VIP dialog, and one
                // without goVipClose shows no interstitial on close.
                goVipNative()?.let { AdShowManager.showNativeAd(this@SceneChatActivity, nativeAdView, it, App.isVIP()) }
            }

            override fun close() {
                goVipClose()?.let { AdShowManager.showIntersAd(this@SceneChatActivity, it, App.isVIP()) }
            }

            override fun goVIP() = startActivity(Intent(this@SceneChatActivity, VipNewActivity::class.java))
        })
        dialog.show()
    }

    /** The room must first be unlocked (606/607): type 0 by an ad, type 1 by VIP. */
    private fun showChatUnlocDialog(type: Int) {
        ChatUnlockDialog(this, type).apply {
            // A fresh ad group id is generated for every dialog and given to its listener.
            tipListener = chatUnlockListener(type, AdIdGenerator.generateIdForAdGroupId())
        }.show()
    }

    /** Closing the unlock dialog without VIP offers VIP. */
    fun showVipDialogAfterUnlockClose() {
        // The listener is built with this very dialog, so it can act on the dialog it belongs to.
        ArrearsNoticeDialog(this).apply { tipListener = vipAfterUnlockListener(this) }.show()
    }

    private fun showInsufficientAmountDialog() {
        InsufficientAmountDialog(this).apply {
            setTipListener(object : InsufficientAmountDialog.TipListener {
                override fun showNativeAdView(nativeAdView: FrameLayout) =
                    AdShowManager.showNativeAd(this@SceneChatActivity, nativeAdView, insufficientNative(), App.isVIP())

                override fun close() = AdShowManager.showIntersAd(this@SceneChatActivity, insufficientClose(), App.isVIP())
                override fun button() = showPurchaseCurrencyDialog()
            })
        }.show()
    }

    /** The coin packages; one is paid on VipPayActivity (1001). */
    fun showPurchaseCurrencyDialog() {
        // Only one coin dialog at a time; if the kept one is no longer showing, a new one replaces
        // it.
        if (purchaseCurrencyDialog?.isShowing == true) return
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this).apply {
            tipListener = object : PurchaseCurrencyDialog.TipListener {
                override fun close() = AdShowManager.showIntersAd(this@SceneChatActivity, purchaseClose(), App.isVIP())

                override fun clickPackage(dataBean: CurrencyPackageBean?) {
                    val intent = Intent(this@SceneChatActivity, VipPayActivity::class.java)
                    // With a null package, priceId and price become the text "null", and the title
                    // counts 0 coins.
                    intent.putExtra("priceId", dataBean?.id.toString())
                    intent.putExtra("price", dataBean?.price.toString())
                    intent.putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                    intent.putExtra("purchaseSource", "V5_COIN")
                    // The payment result returns to onActivityResult under request code 1001.
                    startActivityForResult(intent, 1001)
                }

                override fun selectPackage(dataBean: CurrencyPackageBean?) {}
            }
        }
        purchaseCurrencyDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a paid result closes the coin dialog; a cancelled payment leaves it open.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天~")
            purchaseCurrencyDialog?.dismiss()
            // Cleared so that the next request builds a fresh dialog.
            purchaseCurrencyDialog = null
        }
    }

    private fun showFeedbackDialog() {
        FeedbackDialog(this).apply {
            setTipListener(object : FeedbackDialog.TipListener {
                override fun close() {
                    feedbackClose()?.let { AdShowManager.showIntersAd(this@SceneChatActivity, it, App.isVIP()) }
                }

                override fun sure(peopleStr: String, sceneStr: String, halloffameStr: String) {
                    // Success is shown as a toast by the observer that is added when
                    // feedbackViewModel is first used.
                    feedbackViewModel.submitUserFeedback(peopleStr, sceneStr, halloffameStr)
                }
            })
        }.show()
    }

    /**
     * Created on first use, which registers its result observer once; later submissions reuse that
     * observer.
     */
    private val feedbackViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(this).get(FeedbackViewModel::class.java).also { vm ->
            vm.submitUserFeedbackResult.observe(this) { if (it) ToastUtil.showMessage("反馈成功") }
        }
    }
}
