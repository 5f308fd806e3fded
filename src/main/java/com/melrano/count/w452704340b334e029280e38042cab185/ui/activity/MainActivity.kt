/*
 * Hosts the app's tabbed pages as fragments in pageContainer, each tagged "tab<n>", and routes
 * every tab change through switchTo. initData registers the feedback listener, picks the start tab
 * from the intent extras, and asks the view model for the version update and the new tasks. Their
 * LiveData answers reach initObserver, which turns them into the update and new-task dialogs.
 * Interstitials are requested on arrival, on entering the multi-scene page, on closing the
 * feedback dialog and on closing the first-unlock dialog. onDestroy undoes the listener and
 * IntersTimer that initData set up.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.IntersTimer
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityMainBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.FeedbackManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.NewTaskDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.UpdataDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.home.FirstUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.RankingFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.IntimacyRankingFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.message.MessageFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.CreateFragment
import com.melrano.count.app.ui.fragment.square.SquareFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.mine.MineFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.harem.HaremFragment
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.MainViewModel

/**
 * The main screen: the tabs (home with its popularity, multi-scene and intimacy pages, the harem,
 * create, messages and mine), the version-update, new-task, first-unlock and feedback dialogs, and
 * the home ads.
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {

    companion object {
        /** The AI the intimacy ranking and the messages fall back to when they hold none. */
        var aiId: String? = null

        /**
         * Tab ids are also the suffix of each fragment tag ("tab0".."tab6") and the keys of
         * tabViews. Values 0..2 are the home tabs, so a new home tab must stay inside HOME_TABS.
         */
        const val TAB_POPULARITY = 0
        const val TAB_MULTI_SCENE = 1
        const val TAB_INTIMACY = 2
        const val TAB_HAREM = 3
        const val TAB_CREATE = 4
        const val TAB_MESSAGE = 5
        const val TAB_MINE = 6
        /**
         * A tab in this range updates homeTab, selects tabHome and shows the homeTabs row in
         * switchTo.
         */
        private val HOME_TABS = TAB_POPULARITY..TAB_INTIMACY
    }

    /**
     * Each tab's page. A tab whose fragment has not joined the app yet shows a plain page with its
     * name; when it joins, its line names the fragment instead (e.g. TAB_POPULARITY -> RankingFragment()).
     */
    private fun newPage(tab: Int): Fragment = when (tab) {
        // This is called only when switchTo finds no fragment with the tab's tag. Any value
        // outside the six named cases, TAB_MINE included, gets MineFragment.
        TAB_POPULARITY -> RankingFragment()
        TAB_MULTI_SCENE -> SquareFragment()
        TAB_INTIMACY -> IntimacyRankingFragment()
        TAB_HAREM -> HaremFragment()
        TAB_CREATE -> CreateFragment()
        TAB_MESSAGE -> MessageFragment()
        else -> MineFragment()
    }

    /** The tab on screen, and the home page the home button comes back to. */
    var currentTab = -1
        /**
         * -1 means no page yet. switchTo then has nothing to hide, and the first switch never
         * counts as entering the multi-scene page.
         */
        private set
    /**
     * This follows only home tabs. For example, going TAB_INTIMACY -> TAB_HAREM and then pressing
     * home reopens TAB_INTIMACY.
     */
    private var homeTab = TAB_POPULARITY
    /**
     * It is kept so a new task list refreshes the open dialog instead of stacking a second one.
     */
    private var newTaskDialog: NewTaskDialog? = null

    /**
     * Lazy, so binding is read on first use in initClick or switchTo rather than while the
     * activity is constructed. One map drives both the click wiring and the selected-state loop.
     */
    private val tabViews by lazy {
        mapOf(
            TAB_POPULARITY to binding.tabPopularity, TAB_MULTI_SCENE to binding.tabMultiScene,
            TAB_INTIMACY to binding.tabIntimacy, TAB_HAREM to binding.tabHarem, TAB_CREATE to binding.tabCreate,
            TAB_MESSAGE to binding.tabMessage, TAB_MINE to binding.tabMine
        )
    }

    /** The home feedback dialog's answers go to the server; closing it plays the home mask-layer ad. */
    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        override fun show() {}

        override fun close() {
            // Every close requests the mask-layer interstitial, passing App.isVIP() through to
            // AdShowManager.
            AdShowManager.showIntersAd(
                this@MainActivity,
                HomeMaskLayerCloseAdDelegate(App.adsViewModel, AdTrigger.AI_HOME_MASK_LAYER.value),
                App.isVIP()
            )
        }

        override fun sure(peopleStr: String, sceneStr: String, halloffameStr: String) {
            // The three answers go to the view model as given. Its result comes back through
            // submitUserFeedbackResult.
            viewModel.submitUserFeedback(peopleStr, sceneStr, halloffameStr)
        }
    }

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)
    override fun getViewModelClass() = MainViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        // This is paired with removeFeedbackListener in onDestroy.
        FeedbackManage.addFeedbackListener(feedbackListener)
        // With no recognised extra the screen opens on TAB_POPULARITY. Because currentTab is still
        // -1 here, this first switch shows no scene-into interstitial even when the extra asks for
        // the square.
        switchTo(tabFromExtras(intent) ?: TAB_POPULARITY)
        // Both answers arrive through LiveData observed in initObserver, so the dialogs open
        // whenever the responses land.
        viewModel.versionUpdate()
        viewModel.newTask()
        showFirstUnlockIfDue()
        // It is started here and cancelled in onDestroy.
        IntersTimer.start()
        // Arriving from the splash screen: the home flicker interstitial.
        AdShowManager.showIntersAd(
            this, HomeFlickerCloseAdDelegate(App.adsViewModel, AdTrigger.AI_HOME_FLICKER.value), App.isVIP()
        )
    }

    override fun initObserver() {
        viewModel.versionUpdateResult.observe(this) { data ->
            if (data.needUpdate != true) return@observe
            val dialog = UpdataDialog(this, data)
            dialog.setUpdataClickListener(AppUpdateClickListener(data, this, dialog))
            dialog.show()
        }
        viewModel.newTaskResult.observe(this) { data ->
            val tasks = data.tasks.orEmpty()
            // An open dialog is refreshed with the new list even when every task is DONE. With
            // none open, a new dialog appears only if some task is unfinished. For example, [DONE,
            // DONE] with no dialog open shows nothing.
            val shown = newTaskDialog?.takeIf { it.isShowing }
            if (shown != null) {
                shown.setData(tasks)
            } else if (tasks.any { it.taskStatus != NewTaskDialog.DONE }) {
                newTaskDialog = NewTaskDialog(this, tasks).also {
                    it.setTipListener(NewTaskTipListener(this, it))
                    it.show()
                }
            }
        }
        // Each completed ad task reloads the task list, which then refreshes the open dialog
        // through the observer above.
        viewModel.adCompletionResult.observe(this, FunctionObserver { viewModel.newTask() })
        // Only true shows the success toast. False or null stay silent.
        viewModel.submitUserFeedbackResult.observe(this, FunctionObserver { if (it == true) ToastUtil.showMessage("反馈成功") })
    }

    override fun initClick() {
        // Home returns to the last home tab shown, not always to popularity.
        binding.tabHome.setOnClickListener { switchToHomeFragment() }
        tabViews.forEach { (tab, view) -> view.setOnClickListener { switchTo(tab) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent keeps later intent reads current. An intent without a known extra
        // leaves the tab unchanged.
        setIntent(intent)
        tabFromExtras(intent)?.let { switchTo(it) }
    }

    /** The tab an extra asks for; the square and the home multi-scene page are one page. */
    private fun tabFromExtras(intent: Intent): Int? = when {
        // The checks run in this order, so an intent carrying both the harem and the square extras
        // opens TAB_HAREM.
        intent.getBooleanExtra("extra_go_to_harem", false) -> TAB_HAREM
        intent.getBooleanExtra("extra_go_to_home_popularity", false) -> TAB_POPULARITY
        intent.getBooleanExtra("extra_go_to_square", false) -> TAB_MULTI_SCENE
        intent.getBooleanExtra("extra_go_to_home_multi_scene", false) -> TAB_MULTI_SCENE
        else -> null
    }

    /** Shows [tab]'s page, made the first time, and hides the one before (the pages hear onHiddenChanged). */
    private fun switchTo(tab: Int) {
        // Re-tapping the current tab does nothing: no transaction, no interstitial.
        if (tab == currentTab) return
        // This is computed before currentTab changes. For example, -1 -> TAB_MULTI_SCENE shows no
        // ad, while TAB_POPULARITY -> TAB_MULTI_SCENE does.
        val intoScenes = tab == TAB_MULTI_SCENE && currentTab != -1
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // Pages are hidden rather than removed, so each keeps its fragment and state between
        // visits.
        fm.findFragmentByTag("tab$currentTab")?.let { transaction.hide(it) }
        val page = fm.findFragmentByTag("tab$tab")
        if (page == null) transaction.add(R.id.pageContainer, newPage(tab), "tab$tab") else transaction.show(page)
        // commitNow applies the change synchronously, so the tags are already in place when the
        // next switchTo looks them up.
        transaction.commitNow()
        currentTab = tab
        // Leaving the home group keeps the last home tab, so the home button never lands on harem,
        // create, messages or mine.
        if (tab in HOME_TABS) homeTab = tab
        tabViews.forEach { (t, view) -> view.isSelected = t == tab }
        // tabHome stands for all three home tabs, and the homeTabs row shows only while one of
        // them is on screen.
        binding.tabHome.isSelected = tab in HOME_TABS
        binding.homeTabs.visibility = if (tab in HOME_TABS) View.VISIBLE else View.GONE
        if (intoScenes) {
            AdShowManager.showIntersAd(
                this, HomeSceneIntoCloseAdDelegate(App.adsViewModel, AdTrigger.AI_HOME_SCENE_INTO.value), App.isVIP()
            )
        }
    }

    fun switchToHomeFragment() = switchTo(homeTab)

    fun switchToHomePopularityTab() = switchTo(TAB_POPULARITY)

    fun switchToHaremFragment() = switchTo(TAB_HAREM)

    fun switchToCreateFragment() = switchTo(TAB_CREATE)

    fun showFeedbackDialog() = FeedbackManage.showFeedbackDialog(this)

    /**
     * A new-task row's button. A task done asks nothing; the ad task plays a reward ad, and one
     * rewarded before it closed counts (the dialog reports it through adComplet); the chat task
     * leads to the roles on the home page.
     */
    fun newTaskButtonEvent(type: Int, taskStatus: String, dialog: NewTaskDialog) {
        if (taskStatus == NewTaskDialog.DONE) return
        // Any non-ad type closes the dialog and goes back to the last home tab.
        if (type != NewTaskDialog.TYPE_AD) {
            dialog.dismiss()
            switchToHomeFragment()
            return
        }
        // The loading dialog is shown before the request and handed to the delegate through
        // getLoadingDialog().
        showLoadingDialog()
        AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(
            App.adsViewModel, AdTrigger.AI_NEW_TASK_REWARD.value, loadingDialog = getLoadingDialog()
        ) {
            // This is scoped to this one ad. Only a valid reward sets it, so a close without one
            // reports nothing.
            private var rewarded = false

            override fun onReward(
                adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?
            ) {
                // The super calls come first so the base delegate keeps its own handling.
                super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                if (isRewardValid) rewarded = true
            }

            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                // adUniqueId is used, and transId only when adUniqueId is null. A null or empty
                // result reports nothing to the dialog.
                val eventId = adEcpmInfo?.adUniqueId ?: transId
                if (rewarded && !eventId.isNullOrEmpty()) dialog.rewardAdComplete(eventId)
            }
        }, App.isVIP())
    }

    /**
     * The front ads on the home page. When the configuration sends users straight here (a statusType
     * other than "3", which has the front-ad page before it), a user without risk and without VIP
     * watches numberOfAds reward ads once, as on that page.
     */
    private fun showFirstUnlockIfDue() {
        // No ad data means no dialog.
        val adData = AppDataManager.getAdData() ?: return
        // A missing numberOfAds counts as 0, which skips the dialog below.
        val total = adData.numberOfAds ?: 0
        // For example, statusType "1", numberOfAds 3, no risk, no VIP and the flag unset opens the
        // dialog for 3 ads.
        if (adData.statusType == "3" || total <= 0 || !App.isNoRisk() || App.isVIP() ||
            SpUtil.getBoolean(this, "FIRST_LOOK_ADS", false)
        ) return
        // One group id is made per dialog and shared by every reward ad started from it.
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = FirstUnlockDialog(this, total)
        dialog.setTipListener(object : FirstUnlockDialog.TipListener {
            override fun sure(lookAdNum: Int) {
                showLoadingDialog()
                // This passes false where the other ads pass App.isVIP(). VIP users never get here
                // because of the guard above.
                AdShowManager.showRewardAd(
                    this@MainActivity,
                    FirstUnlockSureAdDelegate(
                        lookAdNum, this@MainActivity, dialog, App.adsViewModel,
                        AdTrigger.AI_FIRST_REWARDED.value, groupId, getLoadingDialog()
                    ),
                    false
                )
            }

            override fun complete() {
                // Once set, the guard above skips the dialog on every later call.
                SpUtil.putBoolean(this@MainActivity, "FIRST_LOOK_ADS", true)
            }

            override fun close() {
                AdShowManager.showIntersAd(
                    this@MainActivity,
                    FirstUnlockCloseAdDelegate(App.adsViewModel, AdTrigger.AI_FIRST_UNLOCK_CLOSE.value),
                    App.isVIP()
                )
            }
        })
        dialog.show()
    }

    override fun onDestroy() {
        // This undoes initData's registration and timer before the base teardown runs.
        FeedbackManage.removeFeedbackListener(feedbackListener)
        IntersTimer.cancel()
        super.onDestroy()
    }
}
