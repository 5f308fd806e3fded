/*
 * initData fetches taskHome, whose result sets the sign text and enables or disables the sign and
 * referral buttons. Sign-in and referral results each toast and fetch taskHome again. Signing goes
 * through CheckInDialog, where choosing to sign plays a reward ad whose delegate then calls
 * viewModel.signIn(). The ad-task button fetches the task list, shown in a NewTaskDialog that is
 * reused while open, and completed ad events go back through adCompletion. Every reward ad here
 * passes false as AdShowManager's last argument.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.Config
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityTaskBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CheckInDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.NewTaskDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine.TaskViewModel
import kotlin.jvm.internal.Ref

/**
 * The heart tasks: the daily sign-in (CheckInDialog; signing plays a reward ad, members open the VIP
 * page), the referral reward ad, and the ad tasks (NewTaskDialog).
 */
class TaskActivity : BaseActivity<ActivityTaskBinding, TaskViewModel>() {
    private var taskDialog: NewTaskDialog? = null

    override fun getViewBinding() = ActivityTaskBinding.inflate(layoutInflater)
    override fun getViewModelClass() = TaskViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        viewModel.taskHome()
    }

    override fun initObserver() {
        viewModel.taskHomeResult.observe(this) {
            // For example, signDays 3 with signedToday true reads "已连续签到 3 天（今日已签）" and disables
            // the sign button.
            binding.signState.text = "已连续签到 ${it.signDays} 天" + if (it.signedToday) "（今日已签）" else ""
            binding.btnSign.isEnabled = !it.signedToday
            binding.btnReferral.isEnabled = !it.referralRewarded
        }
        viewModel.signInResult.observe(this) {
            ToastUtil.showMessage("签到成功")
            // After signing, a native ad is loaded into nativeAdView.
            AdShowManager.showNativeAd(
                this, binding.nativeAdView, ShowSignFinishNativeAdDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP()
            )
            // Refetching re-evaluates the signed state, which disables the button.
            viewModel.taskHome()
        }
        viewModel.referralResult.observe(this) {
            ToastUtil.showMessage("邀请奖励已领取")
            viewModel.taskHome()
        }
        viewModel.newTaskResult.observe(this) { data ->
            val tasks = data.tasks.orEmpty()
            // An open dialog gets the new list. When none is open, or the last one was dismissed,
            // a new dialog is built and shown, whether or not any task is unfinished.
            taskDialog?.takeIf { it.isShowing }?.setData(tasks) ?: showTaskDialog(NewTaskDialog(this, tasks))
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.btnSign.setOnClickListener { showCheckIn() }
        binding.btnReferral.setOnClickListener {
            AdShowManager.showRewardAd(
                this, ShowReferralRewardAdDelegate(Config.rewardAdId.orEmpty(), this, App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value, 0, loadingDialog), false
            )
        }
        // Fetching the tasks is what opens the dialog, through the newTaskResult observer.
        binding.btnAdTask.setOnClickListener { viewModel.newTask() }
        binding.btnWatch.setOnClickListener {
            playRewardAd { ok -> ToastUtil.showMessage(if (ok) "观看完成" else "广告未看完，未获得奖励") }
        }
    }

    private fun showCheckIn() {
        val dialog = CheckInDialog(this)
        dialog.tipListener = object : CheckInDialog.TipListener {
            // This opens the membership page instead of signing.
            override fun onOpenVip() {
                startActivity(Intent(this@TaskActivity, VipNewActivity::class.java))
            }

            override fun onGoSign() {
                // Signing in is done by watching a reward ad; the ad showing completes the task.
                AdShowManager.showRewardAd(this@TaskActivity, PlayAdForTaskDelegate(
                    Config.rewardAdId.orEmpty(), App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value, loadingDialog
                ) { viewModel.signIn() }, false)
            }

            override fun onClose() {}
        }
        dialog.show()
    }

    /**
     * It is stored so the newTaskResult observer can refresh this dialog while it is showing.
     */
    private fun showTaskDialog(dialog: NewTaskDialog) {
        taskDialog = dialog
        dialog.setTipListener(object : NewTaskDialog.TipListener {
            override fun close() {}

            override fun sure(type: Int, taskStatus: String) {
                // A non-ad task closes the dialog and leaves this screen entirely.
                if (type != NewTaskDialog.TYPE_AD) {
                    dialog.dismiss()
                    finish()
                    return
                }
                AdShowManager.showRewardAd(
                    this@TaskActivity,
                    RewardAdsDelegate(dialog, App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value, Config.rewardAdId.orEmpty(), 0, loadingDialog),
                    false
                )
            }

            // Forwards the event id the dialog reports to the view model.
            override fun adComplet(eventId: String) = viewModel.adCompletion(eventId)
        })
        dialog.show()
    }

    /** A reward ad; [callback] hears once whether it was watched to the reward. */
    private fun playRewardAd(callback: (Boolean) -> Unit) {
        // A BooleanRef lets the lambda and PlayRewardAdDelegate share one mutable flag. The first
        // notifyOnce call sets it and later calls are ignored. For example, a reward followed by a
        // close delivers only the first outcome to callback.
        val notified = Ref.BooleanRef()
        val notifyOnce: (Boolean) -> Unit = { ok ->
            if (!notified.element) {
                notified.element = true
                callback(ok)
            }
        }
        AdShowManager.showRewardAd(this, PlayRewardAdDelegate(
            Config.rewardAdId.orEmpty(), notifyOnce, this, notified, App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value, loadingDialog
        ) {}, false)
    }
}
