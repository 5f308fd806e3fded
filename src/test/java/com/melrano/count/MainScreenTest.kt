/*
 * Launches MainActivity and its neighbours under Robolectric against the test server and checks
 * what a user sees. It covers which fragment each tab or start extra shows, the update dialog in
 * its normal and forced forms, the new-task and first-unlock ad dialogs, feedback from a dialog
 * and from its own page, the settings links, and how the pay callback activity maps its inputs to
 * a result code. Sign-in creates a user on the server and stores its token under TOKEN in SpUtil,
 * where the app looks for it. Server state is read inside synchronized blocks because the server's
 * handling shares it.
 */
package com.melrano.count

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ad.AdData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.AllConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemNewTaskBinding
import com.melrano.count.w452704340b334e029280e38042cab185.douyinapi.DYPayEntryActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.FeedbackActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SettingActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.WebActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.NewTaskDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.UpdataDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.home.FirstUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.wxapi.DouyinPayResultHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.AppVersion
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.harem.HaremFragment

/** The main screen's tabs and dialogs, settings, feedback and the Douyin pay callback. */
class MainScreenTest : AppTestBase() {
    /**
     * Robolectric's application context, used for SpUtil, for building intents and for reading
     * string resources.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Creates the user under the server state's lock and stores its token, so that what the app
     * does afterwards is signed in. Tests that skip this call run signed out.
     */
    private fun signIn() = synchronized(server.state) { server.state.createUser("device-1") }
        .also { SpUtil.putString(app, "TOKEN", it.token) }

    /** The class of the current tab's fragment. */
    private fun pageName(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("tab${main.currentTab}")!!.javaClass.simpleName

    /**
     * run(100) lets pending work go ahead before the latest toast is read. The result is null if
     * no toast was shown.
     */
    private fun toast(): String? = run(100).let { ShadowToast.getTextOfLatestToast() }

    @Test
    fun tabsSwitchAndEachExtraLandsOnItsTab() {
        val main = launch(MainActivity::class.java)
        // On a fresh launch the home tab opens on the RankingFragment page.
        assertEquals("RankingFragment", pageName(main))
        main.binding.tabIntimacy.performClick()
        main.binding.tabHarem.performClick()
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab${main.currentTab}") is HaremFragment)
        // The home sub-tab bar belongs only to the home tab, so it is gone on the harem tab.
        assertEquals(View.GONE, main.binding.homeTabs.visibility)
        main.binding.tabHome.performClick()
        assertEquals("the home button comes back to the home page left", "IntimacyRankingFragment", pageName(main))
        main.switchToCreateFragment()
        assertEquals("CreateFragment", pageName(main))
        // Each boolean extra must make a new MainActivity open on its tab. Two of the extras map
        // to the same multi-scene tab.
        mapOf(
            "extra_go_to_harem" to MainActivity.TAB_HAREM,
            "extra_go_to_home_popularity" to MainActivity.TAB_POPULARITY,
            "extra_go_to_square" to MainActivity.TAB_MULTI_SCENE,
            "extra_go_to_home_multi_scene" to MainActivity.TAB_MULTI_SCENE,
        ).forEach { (extra, tab) ->
            val opened = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(extra, true))
            // The extra's name is the failure message, so a wrong mapping reports which extra
            // failed.
            assertEquals(extra, tab, opened.currentTab)
        }
    }

    /**
     * Returns the newest shown dialog of type D, or null. The function is reified so that the type
     * filter works at run time.
     */
    private inline fun <reified D : Dialog> shown(): D? = ShadowDialog.getShownDialogs().filterIsInstance<D>().lastOrNull()

    @Test
    fun anUpdateOpensItsDownloadAndClosesAway() {
        val url = "https://example.com/melrano-1.1.apk"
        // A version record with force false and a URL that parses makes the update dialog offer a
        // download.
        server.state.latestVersion = AppVersion(2, "1.1", "新版本", url, force = false)
        val main = launch(MainActivity::class.java)
        val dialog = waitFor { shown<UpdataDialog>() }
        dialog.findViewById<View>(R.id.update).performClick()
        // The download is started as an intent whose data is that URL, and the non-forced dialog
        // then closes itself.
        assertEquals(Uri.parse(url), shadowOf(main).nextStartedActivity.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aForcedUpdateCannotBeClosedAway() {
        // This time force is true and the URL is text that is not a link, so the download cannot
        // start.
        server.state.latestVersion = AppVersion(2, "1.1", "必须更新", "not a url", force = true)
        val main = launch(MainActivity::class.java)
        val dialog = waitFor { shown<UpdataDialog>() }
        // The forced dialog ignores Back, which the isShowing check below confirms.
        dialog.onBackPressed()
        dialog.findViewById<View>(R.id.update).performClick()
        // The unparseable URL gives the invalid-address toast, and the dialog stays open.
        assertEquals("下载地址无效", toast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.close).performClick()
        // Closing a forced update finishes the activity.
        assertTrue("closing a forced update leaves the app", main.isFinishing)
        // The close is also reported to the server, and the first record it keeps is the string
        // "1".
        assertEquals("1", waitFor { synchronized(server.state) { server.state.versionUpdateCloses.firstOrNull() } })
    }

    @Test
    fun theAdTaskCountsRewardedAdsAndTheChatTaskLeadsHome() {
        val user = signIn()
        val main = launch(MainActivity::class.java)
        val dialog = waitFor { shown<NewTaskDialog>() }
        val rows = dialog.findViewById<LinearLayout>(R.id.taskList)
        fun row(i: Int) = ItemNewTaskBinding.bind(rows.getChildAt(i))
        // Row 0 is the ad task: one rewarded ad moves its title to 1/2 and is recorded against the
        // user on the server.
        row(0).button.performClick()
        waitFor { row(0).title.text.takeIf { it == "观看广告 1/2" } }
        assertEquals(1, server.state.newTaskAds[user.id]?.size)
        // The test switches to the mine tab first, which shows that the chat task in row 1 sends
        // the app to the popularity tab from wherever it is opened.
        main.binding.tabMine.performClick()
        row(1).button.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(MainActivity.TAB_POPULARITY, main.currentTab)
    }

    @Test
    fun theFeedbackDialogNeedsAllThreeAndSendsThem() {
        signIn()
        val main = launch(MainActivity::class.java)
        main.showFeedbackDialog()
        val dialog = shown<FeedbackDialog>()!!
        dialog.findViewById<EditText>(R.id.people).setText("骑士")
        // Only the role field is filled, so submitting is refused with the complete-the-form
        // toast.
        dialog.findViewById<View>(R.id.sure).performClick()
        assertEquals("请填写完整后提交", toast())
        dialog.findViewById<EditText>(R.id.scene).setText("城堡")
        dialog.findViewById<EditText>(R.id.halloffame).setText("李白")
        dialog.findViewById<View>(R.id.sure).performClick()
        val sent = waitFor { synchronized(server.state) { server.state.feedbacks.firstOrNull() } }
        // The third field reaches the server under the key chatCelebrity.
        assertEquals("李白", sent.get("chatCelebrity").asString)
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == "反馈成功" } }
    }

    @Test
    fun theFirstUnlockDialogCountsRewardedAdsOnce() {
        // This config has statusType "2" and numberOfAds 2, and the user is no-risk; under that
        // setup the launch shows the first-unlock dialog.
        AppDataManager.setAllConfig(AllConfigData(advertisement = AdData().apply { statusType = "2"; numberOfAds = 2 }))
        App.userInfo = UserInfoData(isNoRisk = true)
        launch(MainActivity::class.java)
        val dialog = shown<FirstUnlockDialog>()!!
        // One rewarded ad per click with 300 ms between them; two of them reach numberOfAds and
        // close the dialog.
        repeat(2) {
            dialog.findViewById<View>(R.id.sure).performClick()
            run(300)
        }
        assertFalse(dialog.isShowing)
        // The done flag is kept in SpUtil, which is how the next launch knows not to ask again.
        assertTrue(SpUtil.getBoolean(app, "FIRST_LOOK_ADS", false))
        // Forgets the dialogs shown so far, so the check below sees only dialogs from the second
        // launch.
        ShadowDialog.reset()
        launch(MainActivity::class.java)
        assertEquals("done once, it is not asked again", null, shown<FirstUnlockDialog>())
    }

    @Test
    fun eachSettingOpensWhatItSays() {
        val setting = launch(SettingActivity::class.java)
        // Each settings row opens WebActivity loaded with its own URL. The feedback row uses the
        // customer_url string resource.
        mapOf(
            setting.binding.feedbackLayout to app.getString(R.string.customer_url),
            setting.binding.privacyLayout to "https://userinfo.example/",
            setting.binding.thirdPartyLayout to "https://thirdparty.example/",
        ).forEach { (row, url) ->
            row.performClick()
            assertEquals(url, shadowOf((follow(setting) as WebActivity).binding.webView).lastLoadedUrl)
        }
    }

    @Test
    fun feedbackAsksForEachFieldThenReachesTheServer() {
        signIn()
        val page = launch(FeedbackActivity::class.java)
        // The page checks its fields in order (role, scene, celebrity) and reports the first empty
        // one.
        page.binding.sure.performClick()
        assertEquals("请输入您想要的角色", toast())
        page.binding.people.setText("骑士")
        page.binding.sure.performClick()
        assertEquals("请输入您想要的场景", toast())
        // A single space is refused like an empty field, so the input is trimmed before it is
        // checked.
        page.binding.scene.setText(" ")
        page.binding.sure.performClick()
        assertEquals("请输入您想要的场景", toast())
        page.binding.scene.setText("城堡")
        page.binding.sure.performClick()
        assertEquals("请输入您想要的名人", toast())
        page.binding.halloffame.setText("李白")
        page.binding.sure.performClick()
        // On success the page finishes and the success toast follows.
        waitFor { page.isFinishing.takeIf { it } }
        assertEquals("反馈成功", toast())
        // The scene reaches the server under the key interactiveScene.
        assertEquals("城堡", server.state.feedbacks.single().get("interactiveScene").asString)
    }

    @Test
    fun thePayCallbackMapsSuccessCancelAndFailure() {
        // Launches the callback activity with the given intent, checks that it finishes at once,
        // lets 50 ms pass, and reads the code it posted to DouyinPayResultHolder.
        fun result(intent: Intent): Int? {
            assertTrue(launch(DYPayEntryActivity::class.java, intent).isFinishing)
            run(50)
            return DouyinPayResultHolder.result.value
        }
        val base = Intent(app, DYPayEntryActivity::class.java)
        // The codes are 0 for success, -2 for cancel and -1 for failure. The same codes come from
        // the pay_result, errCode or result extras, or from the query of a dypay data URI.
        assertEquals(0, result(Intent(base).putExtra("pay_result", 0)))
        assertEquals(-2, result(Intent(base).putExtra("errCode", -2)))
        assertEquals(-2, result(Intent(base).putExtra("result", "user_cancel")))
        assertEquals(0, result(Intent(base).setData(Uri.parse("dypay://result?result=success"))))
        assertEquals(-2, result(Intent(base).setData(Uri.parse("dypay://result?errCode=-2"))))
        // A status of fail maps to -1, and so does an intent with neither extras nor data.
        assertEquals(-1, result(Intent(base).setData(Uri.parse("dypay://result?status=fail"))))
        assertEquals(-1, result(Intent(base)))
    }
}
