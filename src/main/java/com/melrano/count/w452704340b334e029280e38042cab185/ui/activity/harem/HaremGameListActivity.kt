/*
 * Shows a harem role's game list. A greeting is typed into tvGreeting and the games appear once it
 * finishes; each game button either opens another activity or goes through an unlock first. The
 * pillow-talk unlock works as a small state machine. startUnlock creates one UnlockSession and
 * sends a query with its requestId. Query and complete answers are matched to that session by
 * requestId and handled by onUnlockState. onUnlockState either runs the unlocked action or opens a
 * GlobalUnlockDialog, whose GameUnlockTipListener calls back into completeUnlockStep, playRewardAd
 * and showCoinShort.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.ui.activity.harem.HaremLotusActivity
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityHaremGameListBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.AiScriptManager
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game.GameRpsActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.SleepActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GlobalUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem.HaremViewModel
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * A harem role's games (from the chat): the role's greeting typed out, then the games. The bath
 * unlocks through V5UnlockManager; the pillow talk through its own unlock session (ad or coins, in
 * GlobalUnlockDialog) and is typed out too; the cold palace asks to confirm.
 */
class HaremGameListActivity : BaseActivity<ActivityHaremGameListBinding, HaremViewModel>() {

    /** One pillow-talk unlock: its query, the dialog offering ad or coins, and whether it was used up. */
    class UnlockSession(val businessCode: String, val adGroupId: String, val onUnlocked: () -> Unit) {
        /**
         * Sent with every query and complete request. Only answers that echo it are applied, so
         * answers meant for another session are dropped.
         */
        val requestId: String = UUID.randomUUID().toString()
        var operationId = ""
        /**
         * Set once the unlock is granted; GameUnlockTipListener.close then keeps the session
         * instead of clearing it.
         */
        var consumed = false
        /**
         * True from completeUnlockStep until the next answer or API error; the listener ignores ad
         * and coin taps in the meantime.
         */
        var isCompleting = false
        /**
         * Set when the offer dialog opens, so later non-granted answers reuse it instead of
         * opening another.
         */
        var dialog: GlobalUnlockDialog? = null
    }

    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * At most one session exists at a time; null means no pillow-talk unlock is in progress.
     */
    var unlockSession: UnlockSession? = null
    /**
     * The greeting runnable currently posted, kept so that a new text can cancel its pending
     * reposts.
     */
    private var typer: Runnable? = null
    private var roleId = 0
    private var aiName = ""

    override fun getViewBinding(): ActivityHaremGameListBinding = ActivityHaremGameListBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<HaremViewModel> = HaremViewModel::class.java

    override fun initData() {
        roleId = intent.getIntExtra("roleId", 0)
        aiName = intent.getStringExtra("aiName").orEmpty()
        binding.title.text = getString(R.string.harem_game_title, aiName)
        intent.getStringExtra("avatar")?.takeIf { it.isNotBlank() }?.let { GlideUtil.loadCircleImage(this, it, binding.avatar) }
        // With cached scripts the greeting starts now; otherwise it waits for the script list or
        // an error.
        if (AiScriptManager.hasCache()) showGreeting() else viewModel.aiScriptList()
        trackEvent("page_view", "userInto", "后宫游戏页展示", "source=chat")
    }

    override fun initObserver() {
        viewModel.aiScriptListResult.observe(this, HaremGameListActivityObserverAdapter { showGreeting() })
        // An error still shows the greeting when no script is cached, so the games are not left
        // hidden; showGreeting then falls back to the string resource if item gives no template.
        viewModel.errorState.observe(this) { if (!AiScriptManager.hasCache()) showGreeting() }
        viewModel.aiScriptGenerateResult.observe(this) { typeText(it.content.orEmpty()) }
        // The query answer carries the offer, so it is passed on as the event the dialog is built
        // from.
        viewModel.unlockQueryResult.observe(this) { event ->
            unlockSession?.takeIf { it.requestId == event?.requestId }?.let { onUnlockState(it, event?.granted == true, event?.operationId, event) }
        }
        // Complete answers pass no offer. A non-granted one only updates the session, because its
        // dialog was already opened by the query answer.
        viewModel.unlockCompleteResult.observe(this) { event ->
            unlockSession?.takeIf { it.requestId == event?.requestId }?.let { onUnlockState(it, event?.success == true, event?.operationId, null) }
        }
        // Errors apply only while a session exists, and resetting isCompleting re-enables the
        // dialog buttons. Code 609 opens the coin-short flow; any other code shows the message or
        // a fixed fallback.
        viewModel.apiException.observe(this) {
            val session = unlockSession ?: return@observe
            session.isCompleting = false
            if (it.code == COIN_SHORT) showCoinShort(session) else ToastUtil.showMessage(it.msg ?: "解锁失败")
        }
        viewModel.haremColdPalaceResult.observe(this) {
            ToastUtil.showMessage(getString(R.string.harem_cold_palace_done, aiName))
            finish()
        }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.gameBath.setOnClickListener {
            trackEvent("game_click", "userClick", "共沐莲池", "target=bath")
            // The bath unlock uses V5UnlockManager, not UnlockSession. The grant's operationId is
            // passed to HaremLotusActivity, with roleId as aiId.
            V5UnlockManager.unlock(this, V5UnlockPoint.HAREM_BATH_UNLOCK, roleId) { grant ->
                startActivity(Intent(this, HaremLotusActivity::class.java)
                    .putExtra("aiId", roleId.toString()).putExtra("operationId", grant.operationId))
            }
        }
        binding.gamePillowTalk.setOnClickListener {
            trackEvent("game_click", "userClick", "枕边话", "target=pillow_talk")
            // Generation is requested only after the unlock is granted, and the
            // aiScriptGenerateResult observer types its answer.
            startUnlock(V5UnlockPoint.HAREM_PILLOW_TALK_UNLOCK) { viewModel.aiScriptGenerate(roleId, SCENE_PILLOW_TALK) }
        }
        binding.gameSleep.setOnClickListener { startActivity(Intent(this, SleepActivity::class.java)) }
        binding.gameRps.setOnClickListener {
            startActivity(Intent(this, GameRpsActivity::class.java).putExtra("roleId", roleId).putExtra("aiName", aiName))
        }
        binding.gameColdPalace.setOnClickListener { showColdPalaceConfirm() }
    }

    private fun showGreeting() {
        // A missing greeting script falls back to the string resource, and renderTemplate fills in
        // aiName.
        val template = AiScriptManager.item(SCENE_GREETING)?.template ?: getString(R.string.harem_game_greeting)
        // The games become visible only after the whole greeting has been typed.
        typeText(AiScriptManager.renderTemplate(template, aiName)) { binding.games.visibility = View.VISIBLE }
    }

    /** Types text into the greeting, one character at a time, replacing what was being typed. */
    private fun typeText(text: String, onFinished: () -> Unit = {}) {
        // Removing the old runnable stops its pending reposts, so two texts never type into the
        // view at once.
        typer?.let { uiHandler.removeCallbacks(it) }
        typer = GreetingTypewriterRunnable(this, text, onFinished).also { uiHandler.post(it) }
    }

    fun scrollGreetingToBottom() {
        binding.greetingScroll.fullScroll(View.FOCUS_DOWN)
    }

    private fun showColdPalaceConfirm() {
        // Shared with ColdPalaceConfirmTipListener. Confirm sets it before dismissing, so the
        // dismiss listener tracks a cancel only when the dialog closed any other way.
        val confirmed = Ref.BooleanRef()
        val dialog = TipDialog3(this, getString(R.string.harem_cold_palace_ask, aiName), getString(R.string.harem_cold_palace))
        dialog.setTipListener(ColdPalaceConfirmTipListener(confirmed, this, dialog) { viewModel.haremColdPalace(roleId) })
        dialog.setOnDismissListener {
            if (!confirmed.element) trackEvent("cold_palace_cancel", "userClick", "打入冷宫二次确认-取消", "target=cold_palace")
        }
        dialog.show()
    }

    private fun startUnlock(point: V5UnlockPoint, onUnlocked: () -> Unit) {
        // A tap while a session is open is ignored, so repeated taps cannot send parallel queries.
        if (unlockSession != null) return
        // adGroupId is generated once per session and reused for every reward ad and complete
        // request within it.
        val session = UnlockSession(point.code, AdIdGenerator.generateIdForAdGroupId(), onUnlocked)
        unlockSession = session
        viewModel.unlockQuery(session.requestId, point.code, roleId, roleId.toString())
    }

    /** A granted unlock goes on; otherwise the first answer's offer (ads, coins) opens the dialog. */
    private fun onUnlockState(session: UnlockSession, granted: Boolean, operationId: String?, offer: V5UnlockEvent?) {
        session.isCompleting = false
        session.operationId = operationId.orEmpty()
        // When granted: mark the session consumed before dismissing, clear it so a new one may
        // start, then run the action.
        if (granted) {
            session.consumed = true
            session.dialog?.dismiss()
            unlockSession = null
            trackUnlock("unlock_success", session, "other", "解锁成功")
            session.onUnlocked()
            return
        }
        // Only the first non-granted answer opens the dialog; later ones, such as a failed
        // complete, leave it as it is.
        if (session.dialog != null) return
        // Options with zero or missing counts are left out. For example, adCount 2 with coinCost 0
        // gives only an ad option, and a null offer gives neither.
        val adOption = offer?.adCount?.takeIf { it > 0 }?.let { V5UnlockOptionData(METHOD_AD, METHOD_AD, true, adCount = it) }
        val coinOption = offer?.coinCost?.takeIf { it > 0 }?.let { V5UnlockOptionData(METHOD_COIN, METHOD_COIN, true, coinCost = it) }
        val point = V5UnlockPoint.entries.first { it.code == session.businessCode }
        val dialog = GlobalUnlockDialog(this, point.title, point.desc, adOption, coinOption)
        dialog.setTipListener(GameUnlockTipListener(session, this, adOption, coinOption))
        session.dialog = dialog
        dialog.show()
    }

    fun completeUnlockStep(session: UnlockSession, option: V5UnlockOptionData) {
        // Blocks further ad and coin taps until the answer arrives through unlockCompleteResult or
        // apiException.
        session.isCompleting = true
        viewModel.unlockComplete(
            session.requestId, session.operationId, session.businessCode, roleId, roleId.toString(),
            option.methodCode, option.optionCode, session.adGroupId
        )
    }

    fun playRewardAd(adGroupId: String, cb: (Boolean) -> Unit) {
        // Without a loading dialog no ad is shown and cb is never called, so the session stays
        // open.
        val dialog = getLoadingDialog() ?: return
        // Shown with isVip false, and cb is handed to GameUnlockRewardAdDelegate as its completion
        // callback.
        AdShowManager.showRewardAd(
            this, GameUnlockRewardAdDelegate(adGroupId, App.adsViewModel, AdTrigger.AI_HAREM_GAME_UNLOCK.value, dialog, cb), false
        )
    }

    fun isCoinShortReason(code: String?): Boolean = code == COIN_SHORT_REASON

    /** Not enough coins: say so, and offer the coin packages. */
    fun showCoinShort(session: UnlockSession) {
        trackUnlock("coin_short", session, "userInto", "心动币不足弹窗展示")
        val dialog = InsufficientAmountDialog(this)
        dialog.setTipListener(object : InsufficientAmountDialog.TipListener {
            override fun close() = Unit
            override fun button() = showPurchaseCurrencyDialog()
            override fun showNativeAdView(nativeAdView: FrameLayout) {
                AdShowManager.showNativeAd(this@HaremGameListActivity, nativeAdView,
                    NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
            }
        })
        dialog.show()
    }

    private fun showPurchaseCurrencyDialog() {
        val dialog = PurchaseCurrencyDialog(this)
        dialog.setTipListener(object : PurchaseCurrencyDialog.TipListener {
            override fun close() = Unit
            override fun selectPackage(dataBean: CurrencyPackageBean?) = Unit
            override fun clickPackage(dataBean: CurrencyPackageBean?) {
                // A null package is ignored; otherwise its id, price and coin count go to
                // VipPayActivity, tagged V5_COIN.
                dataBean ?: return
                startActivity(Intent(this@HaremGameListActivity, VipPayActivity::class.java)
                    .putExtra("priceId", dataBean.id.toString()).putExtra("price", dataBean.price.toString())
                    .putExtra("title", "${dataBean.coin}心动币").putExtra("purchaseSource", "V5_COIN"))
            }
        })
        dialog.show()
    }

    fun trackEvent(event: String, behaviorType: String, name: String, extra: String) {
        // All events share the AI_HAREM_EVENT trigger, with the details packed into one string.
        // For example, name 枕边话, event game_click, roleId 7 and extra target=pillow_talk give
        // 枕边话|event=game_click|role_id=7|target=pillow_talk.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value, "other", behaviorType, "后宫游戏页", BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc, "$name|event=$event|role_id=$roleId|$extra", "启动页", ""
        )
    }

    fun trackUnlock(event: String, session: UnlockSession, behaviorType: String, name: String) =
        trackEvent(event, behaviorType, name, "business_code=${session.businessCode}")

    override fun onDestroy() {
        // Drops pending typewriter steps so none of them touches the views after destroy.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val SCENE_GREETING = "GREETING"
        private const val SCENE_PILLOW_TALK = "PILLOW_TALK"
        private const val METHOD_AD = "AD"
        private const val METHOD_COIN = "COIN"
        /**
         * API error code that opens the coin-short flow in the apiException observer.
         */
        private const val COIN_SHORT = 609
        private const val COIN_SHORT_REASON = "COIN_NOT_ENOUGH"

        fun start(context: Context, roleId: Int, aiName: String?, avatar: String?) {
            context.startActivity(Intent(context, HaremGameListActivity::class.java)
                .putExtra("roleId", roleId).putExtra("aiName", aiName).putExtra("avatar", avatar))
        }
    }
}
