/*
 * SceneChatTestBase holds helpers that reach each multi-role chat the way a user does and then
 * drive it. SceneChatJobsTest checks the ordinary paths, and SceneChatRulesTest checks the unlock,
 * coin and dialog branches. Scenes from the square or the search pass through enter, which unlocks
 * every locked role by its ad before the scene can be entered. Group and plot chats open directly
 * with a roomId extra, and the ranking chat with an aiAdConfigId. Each helper waits until the
 * title and the first rows show. Tests change server limits after opening (free messages, lock
 * codes, coin costs) and then send with say.
 */
package com.melrano.count

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.ui.activity.ChatActivity
import com.melrano.count.app.ui.activity.chat.ThereChatActivity
import com.melrano.count.app.ui.dialog.chat.OpenVipDialog
import com.melrano.count.app.ui.dialog.chat.RetainDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.app.ui.fragment.square.SquareFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SearchActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.GroupChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.PlotChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.SceneChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.TwoChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square.SelectRoleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Opens the chats with several roles as the app does: a scene from the square's list or the search's
 * results (its locked roles unlocked by ads, then the V5 unlock), a group and a story by their roomId;
 * and the ranking's ChatActivity.
 */
abstract class SceneChatTestBase : ChatTestBase() {

    /**
     * Waits for a title, then for at least one list item per role; an adapter that is still null
     * counts as zero items.
     */
    fun <A : SceneChatActivity> ready(activity: A): A {
        waitFor { activity.binding.title.text.takeIf { it.isNotEmpty() } }
        waitFor { (activity.binding.recyclerView.adapter?.itemCount ?: 0).takeIf { it >= activity.roles.size } }
        return activity
    }

    fun <A : SceneChatActivity> openScene(cls: Class<A>, intent: Intent): A {
        // Signs in only when no user exists, so a test that signed in and seeded data first keeps
        // that user.
        if (server.state.users.isEmpty()) signIn()
        return ready(launch(cls, intent))
    }

    /**
     * Waits until the holder at position i is bound, since the click goes to its itemView.
     */
    fun RecyclerView.row(i: Int): View = waitFor { findViewHolderForAdapterPosition(i) }.itemView

    /** The main screen's square tab, with its scenes listed. */
    fun square(given: MainActivity? = null): Pair<MainActivity, SquareFragment> {
        if (server.state.users.isEmpty()) signIn()
        // A given main activity is reused; otherwise a new one is launched.
        val main = given ?: launch(MainActivity::class.java)
        main.binding.tabMultiScene.performClick()
        // The tag is built from currentTab, and as? stays null until the square fragment is
        // attached.
        val square = waitFor { main.supportFragmentManager.findFragmentByTag("tab${main.currentTab}") as? SquareFragment }
        // The square lists three scenes in this server data.
        waitFor { square.binding.sceneList.adapter?.itemCount?.takeIf { it == 3 } }
        return main to square
    }

    /** The scene's select dialog: each locked role unlocked by its ad, then entered through the V5 unlock's ad. */
    private fun enter(from: Activity, shots: String?): SceneChatActivity {
        val select = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<SelectRoleDialog>().lastOrNull { it.isShowing } }
        val sure = select.findViewById<View>(R.id.sure)
        // Sure starts disabled while any role is still locked.
        assertFalse("locked roles keep the scene shut", sure.isEnabled)
        val roles = select.findViewById<ViewGroup>(R.id.roleList)
        (0 until roles.childCount).map { roles.getChildAt(it).findViewById<View>(R.id.lookAds) }
            .filter { it.visibility == View.VISIBLE }.forEach { it.performClick(); run(300) }
        // A picture of the dialog is saved only when a name prefix is passed.
        shots?.let { shot(select, "$it-roles-unlocked") }
        sure.performClick()
        // The positive button of the unlock alert runs its ad, after which the scene activity is
        // started from the given activity.
        waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return ready(follow(from) as SceneChatActivity)
    }

    /** The square's first scene, 校园午后: two roles, one locked. */
    fun two(main: MainActivity? = null, shots: String? = null): TwoChatActivity {
        val (home, square) = square(main)
        square.binding.sceneList.row(0).performClick()
        return enter(home, shots) as TwoChatActivity
    }

    /** The scene the search finds for 侦探 (its category picked in the bar), 侦探事务所: three roles, two locked. */
    fun three(main: MainActivity? = null, shots: String? = null): ThereChatActivity {
        val (home, square) = square(main)
        square.binding.search.performClick()
        val search = follow(home) as SearchActivity
        search.binding.llCategorySelector.performClick()
        // The category list opens as the latest popup window; picking its multi-scene entry limits
        // the search to scenes.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.llCategoryPopMultiScene).performClick()
        search.binding.etSearch.setText("侦探")
        search.binding.btnSearchAction.performClick()
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        // The search must return exactly one scene before its row is clicked.
        waitFor { results.adapter?.itemCount?.takeIf { it == 1 } }
        shots?.let { shot(search, "$it-search") }
        results.row(0).performClick()
        return enter(search, shots) as ThereChatActivity
    }

    fun group() = openScene(GroupChatActivity::class.java, Intent().putExtra("roomId", "room-g1"))
    fun plot() = openScene(PlotChatActivity::class.java, Intent().putExtra("roomId", "room-p1"))

    fun SceneChatActivity.say(text: String) {
        binding.messageInput.setText(text)
        binding.send.performClick()
        run(300)
    }

    /**
     * Counts ad records whose triggerPoint is the close-interstitial point, so a test can check
     * that a click adds none.
     */
    fun closeInters() = server.state.adRecords.count { it.get("triggerPoint")?.asString == "AI_DIALOG_CLOSE_SHOW_INTERS" }

    fun SceneChatActivity.text(): String = allText(binding.recyclerView)

    fun openRankingChat(): ChatActivity {
        if (server.state.users.isEmpty()) signIn()
        val activity = launch(ChatActivity::class.java, Intent().putExtra("aiAdConfigId", "101"))
        waitFor { activity.binding.name.text.takeIf { it.isNotEmpty() } }
        // At least one message must show before the test sends.
        waitFor { (activity.binding.recyclerView.adapter?.itemCount ?: 0).takeIf { it >= 1 } }
        return activity
    }

    fun ChatActivity.say(text: String) {
        binding.messageInput.setText(text)
        binding.send.performClick()
        run(300)
    }

    fun ChatActivity.text(): String = allText(binding.recyclerView)
}

class SceneChatJobsTest : SceneChatTestBase() {

    @Test
    fun aSceneOfTheSquareIsEnteredAfterItsUnlockAndEachRoleReplies() {
        val activity = two()
        assertEquals("校园午后", activity.binding.title.text.toString())
        assertEquals("角色：白若溪、苏沐", activity.binding.roles.text.toString())
        activity.say("一起打球吧")
        // Every role answers by echoing the message, so both roles' lines must appear.
        waitFor { activity.text().takeIf { "白若溪：你说「一起打球吧」" in it && "苏沐：你说「一起打球吧」" in it } }
        // The input is cleared once the message is sent.
        assertEquals("", activity.binding.messageInput.text.toString())
    }

    @Test
    fun aSceneOfTheSearchShowsItsHistoryAndEachOfItsThreeRolesReplies() {
        signIn()
        // A history line for scene 102 is added after signIn; three() keeps this user, so the line
        // shows when the scene opens.
        server.state.scene.lines += standin.SceneLine(user.id, "SCENE:102", null, "出发啦")
        val activity = three()
        assertEquals("侦探事务所", activity.binding.title.text.toString())
        waitFor { activity.text().takeIf { "出发啦" in it } }
        activity.say("有新案子")
        waitFor { activity.text().takeIf { text -> listOf("顾言", "陆景深", "夏知微").all { "$it：你说「有新案子」" in text } } }
    }

    @Test
    fun groupChatOpensWithItsRoomAndReplies() {
        val activity = group()
        assertEquals("我的群聊", activity.binding.title.text.toString())
        activity.say("大家好")
        waitFor { activity.text().takeIf { "顾北辰：你说「大家好」" in it } }
    }

    @Test
    fun plotChatOpensWithItsRoomAndReplies() {
        val activity = plot()
        activity.say("有人吗")
        waitFor { activity.text().takeIf { "林墨：你说「有人吗」" in it } }
    }

    @Test
    fun anEmptyMessageSendsNothing() {
        val activity = group()
        // Blank text only: the screen must send nothing to the server.
        activity.say("  ")
        run(300)
        assertEquals(0, server.hits("content/sceneChat/send"))
    }

    @Test
    fun chatActivityOpensSendsAndReplies() {
        val activity = openRankingChat()
        assertEquals("苏晴", activity.binding.name.text.toString())
        activity.say("你好")
        waitFor { activity.text().takeIf { "你说「你好」" in it } }
    }
}

/** The unlock and coin branches the screens' helpers rest on. */
class SceneChatRulesTest : SceneChatTestBase() {

    @Test
    fun usedUpMessagesInAGroupAreUnlockedByAnAd() {
        val activity = group()
        // Free messages drop to zero after opening, so the next send is refused.
        chat.freeMessagesPerDay = 0
        activity.say("在吗")
        val unlock = dialog<UnlockDialog>()
        // The refused message is removed from the list instead of staying shown.
        assertFalse("the refused message is rolled back", "在吗" in activity.text())
        unlock.click("看视频继续聊")
        // The ad grants extra messages, recorded for the pair of user and role 101.
        waitFor { chat.extraMessages[user.id to 101] }
        activity.say("在吗")
        waitFor { activity.text().takeIf { "你说「在吗」" in it } }
    }

    @Test
    fun aLockedThreeRoleSceneIsUnlockedForAllItsRolesByAnAd() {
        server.state.newUserNoRisk = true
        val activity = three()
        // A lock code of 606 on role 6 makes the next send meet the unlock dialog, of type 0.
        chat.roles.getValue(6).lockCode = 606
        activity.say("你好")
        val unlock = dialog<ChatUnlockDialog>()
        assertEquals(0, unlock.type)
        unlock.findViewById<View>(R.id.button1).performClick()
        waitFor { chat.extraMessages[user.id to 6] }
        // One ad unlocks all of the scene's roles, so role 4 also gets 5 extra messages.
        assertEquals(5, chat.extraMessages[user.id to 4])
        activity.say("你好")
        waitFor { activity.text().takeIf { "顾言：你说「你好」" in it } }
    }

    @Test
    fun closingTheAdUnlockWithoutVipOffersVipAndItsButtonShowsNoInterstitial() {
        server.state.newUserNoRisk = true
        val activity = two()
        chat.roles.getValue(3).lockCode = 606
        activity.say("你好")
        // Closing the unlock without watching the ad offers VIP instead.
        dialog<ChatUnlockDialog>().dismiss()
        val vip = dialog<ArrearsNoticeDialog>()
        val closes = closeInters()
        vip.findViewById<View>(R.id.button).performClick()
        run(300)
        assertTrue(follow(activity) is VipNewActivity)
        // The VIP button must add no close-interstitial ad record.
        assertEquals(closes, closeInters())
    }

    @Test
    fun aCoinRoomShortOfCoinsLeadsToThePurchase() {
        val activity = plot()
        // The room now costs 10 coins per message, more than the user holds, so the send meets the
        // shortfall dialog.
        server.state.scene.rooms.getValue("PLOT:room-p1").coinCost = 10
        activity.say("你好")
        dialog<InsufficientAmountDialog>().click("去充值")
        dialog<PurchaseCurrencyDialog>()
        // With exactly 10 coins the send goes through and leaves 10 − 10 = 0.
        user.coins = 10
        activity.say("你好")
        waitFor { activity.text().takeIf { "你说「你好」" in it } }
        assertEquals(0, user.coins)
    }

    @Test
    fun aLockedRoleInChatActivityIsUnlockedByAnAd() {
        server.state.newUserNoRisk = true
        val activity = openRankingChat()
        chat.roles.getValue(101).lockCode = 606
        activity.say("你好")
        dialog<OpenVipDialog>().click("看视频解锁")
        waitFor { server.hits("content/aiAdUnlockDetail/add").takeIf { it == 1 } }
        // The role's lock code stays 606: the unlock is recorded for the user through
        // aiAdUnlockDetail/add.
        assertEquals("the unlock is the user's, not the role's", 606, chat.roles.getValue(101).lockCode)
        activity.say("你好")
        waitFor { activity.text().takeIf { "你说「你好」" in it } }
    }

    @Test
    fun intimacyByAdOffersOneMoreAd() {
        val activity = openRankingChat()
        activity.binding.lookAds.performClick()
        // Each ad adds 5 intimacy: at least 5 after the first ad and at least 10 after the one the
        // dialog offers.
        waitFor { chat.intimacy[user.id to 101]?.takeIf { it >= 5 } }
        dialog<AginUnlockDialog>().click("再看一个视频涨亲密")
        waitFor { chat.intimacy[user.id to 101]?.takeIf { it >= 10 } }
        waitFor { activity.binding.intimacy.text.takeIf { it.endsWith("10") } }
    }

    @Test
    fun theCompanionTimerRewardIsClaimedByAnAd() {
        val activity = openRankingChat()
        // 61 seconds of clock time passes the companion timer.
        run(61_000)
        assertEquals(activity.getString(R.string.chat_timer_done), activity.binding.timer.text.toString())
        activity.binding.timer.performClick()
        dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog>().click("看视频领取")
        waitFor { activity.binding.timer.text.takeIf { it == activity.getString(R.string.chat_timer_taken) } }
        // The timer's reward is 5 intimacy.
        assertEquals(5, chat.intimacy[user.id to 101])
    }

    @Test
    fun leavingOffersTheRetainDialogOnce() {
        val activity = openRankingChat()
        activity.binding.back.performClick()
        // The retain dialog keeps the chat open, and the second back press finishes it with no
        // dialog.
        dialog<RetainDialog>().click("看视频再聊一会儿")
        assertFalse(activity.isFinishing)
        activity.binding.back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theAppellationIsSavedAndTheFoldPanelOpens() {
        val activity = openRankingChat()
        activity.binding.changeAppellation.performClick()
        val d = dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog>()
        d.findViewById<android.widget.EditText>(R.id.nickname).setText("小笨蛋")
        d.click("确定")
        assertEquals("TA叫你：小笨蛋", activity.binding.appellation.text.toString())
        activity.binding.foldBtn.performClick()
        run(600)
        // −2 is LayoutParams.WRAP_CONTENT, so the panel opens to its content and the button turns
        // 180°.
        assertEquals(-2, activity.binding.foldLayout.layoutParams.height)
        assertEquals(180f, activity.binding.foldBtn.rotation)
    }
}
