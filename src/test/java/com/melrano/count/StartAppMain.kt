/*
 * Four separate runs from the main screen outward. The first stores GUIDANCE 1 and a newer latest
 * version on the server, so the splash lands on Main and the update dialog shows before the
 * new-task dialog. The second sets frontAdStatusType 2 and a no-risk user, so the front ads come
 * as a first-unlock dialog on Main. The last two launch the settings, feedback and pay callback
 * activities directly.
 */
package com.melrano.count

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemNewTaskBinding
import com.melrano.count.w452704340b334e029280e38042cab185.douyinapi.DYPayEntryActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.FeedbackActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SettingActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.WebActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.NewTaskDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.UpdataDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.home.FirstUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.wxapi.DouyinPayResultHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The start, on from the main screen: a returning user's splash leads to Main, its dialogs and
 * tabs; then the settings, feedback and the Douyin pay callback. The README's start command runs
 * this beside StartApp; screenshots go to target/screens/.
 */
class StartAppMain : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Takes the last dialog of type D in ShadowDialog's shown list without checking isShowing, so
     * a dialog that has already been dismissed can still be returned.
     */
    private inline fun <reified D : Dialog> shown(): D? = ShadowDialog.getShownDialogs().filterIsInstance<D>().lastOrNull()


    @Test
    fun mainScreenItsDialogsAndTabs() {
        SpUtil.putInt(app, "GUIDANCE", 1)
        // Set before launch, so that the update dialog awaited below shows on Main.
        server.state.latestVersion = standin.AppVersion(2, "1.1", "新增多人场景，修复已知问题", "https://example.com/melrano-1.1.apk", false)
        val main = follow(launch(SplashActivity::class.java)) as MainActivity
        val update = waitFor { shown<UpdataDialog>() }
        shot(main, update, "10-main-update")
        update.findViewById<View>(R.id.close).performClick()
        val tasks = waitFor { shown<NewTaskDialog>() }
        val rows = tasks.findViewById<LinearLayout>(R.id.taskList)
        // The first task's button counts one ad, and its title is awaited until it reads 观看广告 1/2.
        ItemNewTaskBinding.bind(rows.getChildAt(0)).button.performClick()
        waitFor { ItemNewTaskBinding.bind(rows.getChildAt(0)).title.text.takeIf { it == "观看广告 1/2" } }
        shot(main, tasks, "11-main-new-task")
        tasks.findViewById<View>(R.id.close).performClick()
        val b = main.binding
        // Tabs are clicked and shot in list order, with no wait between a click and its shot.
        listOf(
            b.tabPopularity to "12-main-popularity", b.tabMultiScene to "13-main-multi-scene",
            b.tabIntimacy to "14-main-intimacy", b.tabHarem to "15-main-harem", b.tabCreate to "16-main-create",
            b.tabMessage to "17-main-message", b.tabMine to "18-main-mine",
        ).forEach { (tab, name) ->
            tab.performClick()
            shot(main, name)
        }
        main.showFeedbackDialog()
        val feedback = shown<FeedbackDialog>()!!
        listOf(R.id.people to "骑士", R.id.scene to "城堡", R.id.halloffame to "李白")
            .forEach { (id, text) -> feedback.findViewById<EditText>(id).setText(text) }
        shot(main, feedback, "19-main-feedback-dialog")
        feedback.findViewById<View>(R.id.sure).performClick()
        // The stored feedback is read under the same lock on server.state and awaited until the
        // server holds one.
        waitFor { synchronized(server.state) { server.state.feedbacks.firstOrNull() } }
    }

    @Test
    fun homeFrontAdsWhenTheConfigurationSkipsThePage() {
        server.state.frontAdStatusType = "2"
        server.state.newUserNoRisk = true
        val main = follow(launch(SplashActivity::class.java)) as MainActivity
        val dialog = waitFor { shown<FirstUnlockDialog>() }
        shot(main, dialog, "20-main-first-unlock")
        // sure is clicked once for each ad in frontAdCount, after which FIRST_LOOK_ADS is stored
        // as true.
        repeat(server.state.frontAdCount) {
            dialog.findViewById<View>(R.id.sure).performClick()
            run(300)
        }
        assertTrue(SpUtil.getBoolean(app, "FIRST_LOOK_ADS", false))
    }

    /** The mine tab opens these (it joins later); until then the walk opens them itself. */
    @Test
    fun settingsAndFeedback() {
        val setting = launch(SettingActivity::class.java)
        shot(setting, "21-setting")
        setting.binding.privacyLayout.performClick()
        shot(follow(setting) as WebActivity, "22-web")
        val feedback = launch(FeedbackActivity::class.java)
        shot(feedback, "23-feedback")
    }

    @Test
    fun douyinPayCallback() {
        // The result code 0 carried in the data URI is expected in DouyinPayResultHolder after a
        // 50 ms run.
        launch(DYPayEntryActivity::class.java, Intent(app, DYPayEntryActivity::class.java).setData(Uri.parse("dypay://result?errCode=0")))
        run(50)
        assertEquals(0, DouyinPayResultHolder.result.value)
    }
}
