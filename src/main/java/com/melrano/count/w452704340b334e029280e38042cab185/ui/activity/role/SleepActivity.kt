/*
 * Lists roles that can lull the user to sleep. Each role is gated behind a tip dialog that VIP
 * users pass directly and other users pass by watching reward ads, and the unlocked text then
 * opens in a dialog that can read it aloud. Results from HaremViewModel reach the observers in
 * initObserver: the list fills SleepAdapter, an unlock result opens SleepDialog, a TTS result
 * starts a MediaPlayer, and an API error with code 609 opens the insufficient-amount dialog, which
 * leads to the coin purchase dialog. The TTS observer, the read-aloud toggle and
 * releaseMediaPlayer share one MediaPlayer and the id of the message it plays. Each dialog's close
 * callback shows an interstitial ad, and user steps are reported through behaviorAdd.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import android.content.Intent
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivitySleepBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.CurrencyPackageBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.role.SleepAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog2
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.harem.SleepDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem.HaremViewModel

class SleepActivity : BaseActivity<ActivitySleepBinding, HaremViewModel>() {
    private val TAG = "SleepActivity"

    private var sleepAdapter: SleepAdapter? = null

    private var aiId = ""

    /**
     * Taken from App on first use, and shared by every ad delegate built in this screen.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    /**
     * Kept as a field so a second open can be skipped while one is showing, and so a successful
     * purchase in onActivityResult can dismiss it.
     */
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null

    /**
     * Holds at most one player: the TTS observer and releaseMediaPlayer both free the old one
     * before it is replaced or dropped.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Id of the message whose audio was last requested, which lets playVioce tell a second tap on
     * the same text (stop) from a new request. It is cleared when playback completes or errors.
     */
    private var currentPlayingMsgId: String? = null

    override fun initObserver() {
        super.initObserver()

        // The adapter gets the whole new list, so the full view set is redrawn rather than single
        // items.
        viewModel.haremSleepListResult.observe(this) { data ->
            sleepAdapter?.setData(data)
            sleepAdapter?.notifyDataSetChanged()
        }

        viewModel.haremSleepUnlockResult.observe(this) {
            // The result names its role, which need not be the last tapped item.
            showSleepDialog(it, it.aiId.toString())
        }

        viewModel.chatTtsResult.observe(this) {
            // Dismisses the loading dialog that playVioce shows before it requests the audio.
            loadingDialog.dismiss()
            // Any earlier player is stopped and freed first, so two clips never play over each
            // other.
            releaseMediaPlayer()
            val fileUrl = it.fileUrl
            // With an empty file URL no player is created, and only the loading dialog and the old
            // player are cleared.
            if (!TextUtils.isEmpty(fileUrl)) {
                val mp = MediaPlayer()

                // prepareAsync below does not block, so playback starts only from this callback
                // once the stream is ready.
                mp.setOnPreparedListener { mpInstance ->
                    mpInstance.start()
                }

                mp.setOnCompletionListener {
                    currentPlayingMsgId = null
                }

                // Returning false makes MediaPlayer also call the completion listener, which
                // clears the playing id as well.
                mp.setOnErrorListener { _, _, _ ->
                    currentPlayingMsgId = null
                    false
                }

                mp.setDataSource(fileUrl)
                mp.prepareAsync()
                // Stored before preparation finishes, so leaving the dialog or the screen can
                // still free a player that is still loading.
                mediaPlayer = mp
            }
        }

        viewModel.apiException.observe(this) {
            Log.d(TAG, "apiException: $it")
            dismissLoadingDialog()
            // Only code 609 opens a dialog; every other error is just logged after the loading
            // dialog is dismissed.
            if (it.code == 609) {
                showInsufficientAmountDialog()
            }
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // The adapter is created here, and initClick attaches its item listener only if it already
        // exists.
        sleepAdapter = SleepAdapter(this)
        binding.recyclerView.adapter = sleepAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The reply arrives later through haremSleepListResult.
        viewModel.haremSleepList()

        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SLEEP_EVENT.value,
            "other",
            "userInto",
            "哄睡页",
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            "哄睡页展示", "启动页", ""
        )

        FontManager.applyFont(binding.title, 2)
    }

    override fun getViewModelClass() = HaremViewModel::class.java

    override fun getViewBinding(): ActivitySleepBinding = ActivitySleepBinding.inflate(layoutInflater)

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        // Uses a safe call, so if the adapter is still null no item click is handled at all.
        sleepAdapter?.setOnItemClickListener(object : SleepAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, data: HaremSleepListData) {
                aiId = data.aiId.toString()

                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SLEEP_EVENT.value,
                    "other",
                    "userClick",
                    "哄睡页",
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    "点击哄睡图标-${data.aiId}-${data.aiName}", "启动页", ""
                )

                // The role id passes through as text. A null aiId becomes the string "null", which
                // the later toIntOrNull turns into 0.
                showSleepTipDialog(data.aiId.toString(), data.aiName.toString())
            }
        })
    }

    private fun showSleepTipDialog(aiId: String, aiName: String) {
        val unlockConfig = AppDataManager.getUnlockConfigByCode("HAREM_SLEEP")
        // One ad is required when the HAREM_SLEEP unlock config is missing or has no adCount.
        val adCount = unlockConfig?.adCount ?: 1
        val dialog = TipDialog2(this, "是否让她哄睡", "完成观看任务，即可开始哄睡", adCount)
        dialog.setTipListener(object : TipDialog2.TipListener {
            override fun close() {
                //关闭提示弹窗，展示插屏广告
                AdShowManager.showIntersAd(
                    this@SleepActivity, object : IntersAdStateDelegate(
                        viewModel = adsViewModel,
                        triggerPoint = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {}, App.isVIP()
                )
            }

            // Called when the user accepts the tip; groupId is passed on to the reward ad
            // delegate.
            override fun lookAds(groupId: String) {
                // VIP users skip the ads and request the unlock at once. For example, "12" is sent
                // as 12, and any text that is not a number is sent as 0.
                if (App.isVIP()) {
                    viewModel.haremSleepUnlock("", aiId, aiId.toIntOrNull() ?: 0)
                    dialog.dismiss()
                } else {
                    //请求广告，展示激励视频广告，完成观看任务后，上报服务器解锁哄睡
                    AdShowManager.showRewardAd(
                        this@SleepActivity, object : RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_SLEEP_UNLOCK.value,
                            groupId,
                            false,
                            0,
                            loadingDialog,
                            {
                                // Runs when the reward is granted: logs success and counts one
                                // watched ad on the dialog.
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.AI_SLEEP_EVENT.value,
                                    "other",
                                    "other",
                                    "哄睡页",
                                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                    "哄睡解锁成功-${aiId}-${aiName}", "启动页", ""
                                )
                                // The unlock request itself is sent from completeLookAds, not from
                                // here.
                                dialog.lookAdsAdd()
                            }
                        ) {
                            override fun onAdClose(
                                adEcpmInfo: AdEcpmInfo?,
                                transId: String?
                            ) {
                                super.onAdClose(adEcpmInfo, transId)
                                // Closing the ad before the reward arrives only logs a failed
                                // unlock; the dialog's count is left as it was.
                                if (!isRewardArrived()) {
                                    this@SleepActivity.viewModel.behaviorAdd(
                                        BehaviorTrigger.AI_SLEEP_EVENT.value,
                                        "other",
                                        "other",
                                        "哄睡页",
                                        BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                        BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                        "哄睡解锁失败-${aiId}-${aiName}", "启动页", ""
                                    )
                                }
                            }
                        }, false
                    )
                }
            }

            // Sends the unlock; the reply reaches haremSleepUnlockResult, which opens SleepDialog.
            override fun completeLookAds(groupId: String) {
                viewModel.haremSleepUnlock("", aiId, aiId.toIntOrNull() ?: 0)

            }

            // The !! below throws if the dialog passes no container.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                //请求加载广告，填充到 nativeAdView中
                AdShowManager.showNativeAd(
                    this@SleepActivity,
                    nativeAdView!!, object : NativeAdStateDelegate(
                        viewModel = adsViewModel,
                        triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {}, App.isVIP()
                )
            }
        })
        dialog.show()
        // Logged only after the dialog is shown, so each display is recorded once per call.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SLEEP_EVENT.value,
            "other",
            "userInto",
            "哄睡页",
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            "哄睡解锁弹窗展示-${aiId}-${aiName}", "启动页", ""
        )
    }

    private fun showSleepDialog(data: HaremSleepUnlockData, aiId: String) {
        val dialog = SleepDialog(this, data)
        dialog.setTipListener(object : SleepDialog.TipListener {
            override fun playVioce(content: String?) {
                LogUtil.d(TAG, "playVioce: $content")
                val msgId = data.id.toString()
                // Toggle: a tap while this same message is playing stops it. Any other case, such
                // as a different message or a finished clip, requests the audio again.
                if (mediaPlayer?.isPlaying == true && currentPlayingMsgId == msgId) {
                    releaseMediaPlayer()
                    currentPlayingMsgId = null
                } else {
                    currentPlayingMsgId = msgId
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_SLEEP_EVENT.value,
                        "other",
                        "userClick",
                        "哄睡页",
                        BehaviorTrigger.AI_SLEEP_EVENT.desc,
                        BehaviorTrigger.AI_SLEEP_EVENT.desc,
                        "哄睡点击朗读-${aiId}-${data.aiName}", "启动页", ""
                    )
                    // Stays up until chatTtsResult or apiException dismisses it.
                    loadingDialog.show()
                    viewModel.chatTts(aiId, content.toString(), msgId, "2")

                }
            }

            override fun close() {
                //关闭提示弹窗，展示插屏广告
                AdShowManager.showIntersAd(
                    this@SleepActivity, object : IntersAdStateDelegate(
                        viewModel = adsViewModel,
                        triggerPoint = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {}, App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_SLEEP_EVENT.value,
                    "other",
                    "userClose",
                    "哄睡页",
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    "哄睡文本关闭-${aiId}-${data.aiName}", "启动页", ""
                )
                // Closing the text dialog also stops any reading that is still going.
                releaseMediaPlayer()
            }
        })
        dialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SLEEP_EVENT.value,
            "other",
            "userInto",
            "哄睡页",
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            "哄睡文本弹窗展示-${aiId}-${data.aiName}", "启动页", ""
        )
    }

    private fun showInsufficientAmountDialog() {
        val dialog = InsufficientAmountDialog(this)
        dialog.setTipListener(object : InsufficientAmountDialog.TipListener {
            override fun close() {
                AdShowManager.showIntersAd(
                    this@SleepActivity, object : IntersAdStateDelegate(
                        viewModel = adsViewModel,
                        triggerPoint = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {}, App.isVIP()
                )
            }

            override fun button() {
                showPurchaseCurrencyDialog()
            }

            override fun showNativeAdView(nativeAdView: FrameLayout) {
                //请求加载广告，填充到 nativeAdView中
                AdShowManager.showNativeAd(
                    this@SleepActivity,
                    nativeAdView, object : NativeAdStateDelegate(
                        viewModel = adsViewModel,
                        triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {}, App.isVIP()
                )
            }
        })
        dialog.show()
    }

    private fun showPurchaseCurrencyDialog() {
        // Stops a second purchase dialog from stacking on top of one already shown.
        if (purchaseCurrencyDialog?.isShowing == true) return
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this)
        purchaseCurrencyDialog?.setTipListener(object : PurchaseCurrencyDialog.TipListener {
            override fun clickPackage(dataBean: CurrencyPackageBean?) {
                val intent = Intent(this@SleepActivity, VipPayActivity::class.java)
                // With a null package these extras become the text "null", and the title falls
                // back to "0心动币".
                intent.putExtra("priceId", dataBean?.id.toString())
                intent.putExtra("price", dataBean?.price.toString())
                intent.putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                intent.putExtra("purchaseSource", "V5_COIN")
                // The request code 1001 must match the check in onActivityResult for the purchase
                // dialog to close.
                startActivityForResult(intent, 1001)
            }

            override fun selectPackage(dataBean: CurrencyPackageBean?) {}

            override fun close() {
                AdShowManager.showIntersAd(
                    this@SleepActivity, object : IntersAdStateDelegate(
                        viewModel = adsViewModel,
                        triggerPoint = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {}, App.isVIP()
                )
            }
        })
        purchaseCurrencyDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful payment started from the purchase dialog counts; other results leave
        // the dialog open.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            purchaseCurrencyDialog?.dismiss()
            // Cleared so the next showPurchaseCurrencyDialog call builds a new dialog.
            purchaseCurrencyDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player so audio does not continue after the screen is gone.
        releaseMediaPlayer()
    }

    private fun releaseMediaPlayer() {
        mediaPlayer?.let {
            // stop is called only while playing; reset and release then free the player in any
            // state.
            if (it.isPlaying) it.stop()
            it.reset()
            it.release()
        }
        // Nulled so the isPlaying check in playVioce sees that no player exists.
        mediaPlayer = null
    }

}
