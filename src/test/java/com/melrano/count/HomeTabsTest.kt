/*
 * Checks each home tab against the test server. It covers the ranking grid with paging and
 * refresh, the intimacy ranking and its rename and AI switch, messages, search, the square's
 * strip, banner and scenes, and the create tab. The closing tests check the rules those tabs rely
 * on. signIn() writes the user to the server, the token to SpUtil and App.userInfo on the client,
 * and it must come before main(). Pull-to-refresh and load-more are fired by calling
 * SmartRefreshLayout's private listeners through reflection, so no gesture is needed. Intents are
 * read back from the main activity's shadow one at a time.
 */
package com.melrano.count

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.ui.activity.ChatActivity
import com.melrano.count.app.ui.activity.square.CreateRoleActivity
import com.melrano.count.app.ui.fragment.square.SquareFragment
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentIntimacyRankingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentMessageBinding
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentRankingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.RankingActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SearchActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.TwoChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.FriendActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.rank.RankSelectAIDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square.SelectRoleDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.IntimacyRankingFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.RankingFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.message.MessageFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.CreateFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.ChatRecord
import standin.Role

/** The home tabs against the stand-in server: each tab's job, then the rules they rest on. */
class HomeTabsTest : AppTestBase() {
    /**
     * The application context, used for SpUtil and for the intents built here.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call creates the account for device-1 under the state's lock and stores its token as
     * TOKEN.
     */
    private fun signIn(vip: Boolean = false) = synchronized(server.state) { server.state.createUser("device-1") }
        .also {
            it.vip = vip
            SpUtil.putString(app, "TOKEN", it.token)
            // App.userInfo mirrors the server user's id, nickname and VIP flag, so the app needs
            // no profile request.
            App.userInfo = UserInfoData(it.id.toString(), it.nickname, isVip = vip)
            // aiId is static and one test sets it to "3", so it is cleared to keep a previous
            // test's AI choice from leaking in.
            IntimacyRankingFragment.aiId = null
        }

    private fun main(tab: (MainActivity) -> Unit = {}): MainActivity =
        launch(MainActivity::class.java).also { tab(it); run(500) }

    private inline fun <reified F> page(main: MainActivity): F =
        main.supportFragmentManager.findFragmentByTag("tab${main.currentTab}") as F

    private inline fun <reified D : Dialog> shown(): D? = ShadowDialog.getShownDialogs().filterIsInstance<D>().lastOrNull { it.isShowing }

    private fun started(from: Activity): Intent = waitFor { shadowOf(from).nextStartedActivity }

    private fun refresh(layout: SmartRefreshLayout) =
        (SmartRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }.get(layout) as OnRefreshListener).onRefresh(layout)

    private fun loadMore(layout: SmartRefreshLayout) =
        (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }.get(layout) as OnLoadMoreListener).onLoadMore(layout)

    /** The V5 unlock's offer: the user picks the ad. */
    private fun takeTheAdOffer() =
        waitFor { shown<androidx.appcompat.app.AlertDialog>() }.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Waits until a TextView with exactly this text exists in the dialog's window.
     */
    private fun Dialog.text(text: String): TextView = waitFor { findText(window!!.decorView, text) }

    private fun findText(v: View, text: String): TextView? = when {
        v is TextView && v.text.toString() == text -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    private fun RecyclerView.clickRow(i: Int) {
        // Laid out first, because an unlaid list has no view holders. Unlike the harem helper,
        // this does not wait afterwards.
        measure(1080, 1920); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    @Test
    fun rankingGridPagesRefreshesAndACardOpensTheChatOnceTheUnlockQueryGrantsIt() {
        signIn()
        val main = main()
        val b = page<RankingFragment>(main).binding
        // The first page holds 10 cards. Load-more brings 16, so the second page adds 6, and a
        // refresh resets the list to 10.
        assertEquals(10, b.recyclerView.adapter!!.itemCount)
        loadMore(b.refreshLayout)
        waitFor { b.recyclerView.adapter!!.itemCount.takeIf { it == 16 } }
        refresh(b.refreshLayout)
        waitFor { b.recyclerView.adapter!!.itemCount.takeIf { it == 10 } }
        b.recyclerView.clickRow(0)
        val chat = started(main)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The card at row 0 opens ChatActivity for AI "1" after exactly one unlock query.
        assertEquals("1", chat.getStringExtra("aiAdConfigId"))
        assertEquals(1, server.hits("v5/unlock/query"))
        assertEquals("chatting with a role is free: no ad, no completion", 0, server.hits("v5/unlock/complete"))
        // The click is recorded on the server as the pair of AI id "1" and source "ranking".
        assertTrue(synchronized(server.state) { server.state.home.clickStats.contains("1" to "ranking") })
    }

    @Test
    fun intimacyRankingFromUnrankedToFirstByAdThenRenameAndPickAnotherAi() {
        val user = signIn()
        val main = main { it.binding.tabIntimacy.performClick() }
        val b: FragmentIntimacyRankingBinding = page<IntimacyRankingFragment>(main).binding
        waitFor { b.aiName.text.takeIf { it == "林晚晴" } }
        // A fresh user starts unranked: the text label shows and the rank icon is gone.
        waitFor { b.tvRankingNumber.text.takeIf { it == "未上榜" } }
        assertEquals(View.GONE, b.ivRankingIcon.visibility)
        b.intimacyUp.performClick()
        val again = waitFor { shown<AginUnlockDialog>() }
        again.text("亲密度 +5")
        // One intimacy-up by ad adds 5, shown both in AginUnlockDialog and on the page.
        assertEquals("5", b.intimacyValue.text)
        again.text("关闭").performClick()
        b.refreshLayout.let { refresh(it) }
        // After a refresh the user ranks first. The icon replaces the text label, and the list has
        // the single entry.
        waitFor { b.ivRankingIcon.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, b.tvRankingNumber.visibility)
        assertEquals(1, b.recyclerView.adapter!!.itemCount)

        b.changeNickname.performClick()
        val rename = shown<ChangeAppellationDialog>()!!
        rename.findViewById<TextView>(R.id.nickname).text = "小明"
        rename.findViewById<View>(R.id.sure).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "更改成功，请等待审核" } }
        // The new nickname is written to the server user at once, even though the toast speaks of
        // review.
        assertEquals("小明", user.nickname)

        b.selectAi.performClick()
        val select = waitFor { shown<RankSelectAIDialog>() }
        // Row 2 of the AI list is AI "3", which also becomes the static aiId.
        select.findViewById<android.view.ViewGroup>(R.id.list).getChildAt(2).performClick()
        waitFor { b.aiName.text.takeIf { it == "白若溪" } }
        assertEquals("3", IntimacyRankingFragment.aiId)
    }

    @Test
    fun rankingScreenShowsTheAiItIsOpenedWithAndTheUnrankedLabelAfterAFirstPlace() {
        signIn()
        // The screen's AI comes from the aiAdConfigId extra, here "4".
        val screen = launch(RankingActivity::class.java, Intent(app, RankingActivity::class.java).putExtra("aiAdConfigId", "4"))
        val b = screen.binding
        waitFor { b.aiName.text.takeIf { it == "陆景深" } }
        waitFor { b.tvRankingNumber.text.takeIf { it == "未上榜" } }
        assertEquals(View.VISIBLE, b.tvRankingNumber.visibility)
        b.intimacyUp.performClick()
        waitFor { shown<AginUnlockDialog>() }.text("关闭").performClick()
        refresh(b.refreshLayout)
        waitFor { b.ivRankingIcon.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, b.tvRankingNumber.visibility)

        b.selectAi.performClick()
        waitFor { shown<RankSelectAIDialog>() }.findViewById<android.view.ViewGroup>(R.id.list).getChildAt(0).performClick()
        waitFor { b.aiName.text.takeIf { it == "林晚晴" } }
        // Switching to the AI at row 0, on which this user has no intimacy, hides the icon and
        // shows the unranked label again.
        waitFor { b.ivRankingIcon.takeIf { it.visibility == View.GONE } }
        assertEquals("未上榜", b.tvRankingNumber.text.toString())
        assertEquals(View.VISIBLE, b.tvRankingNumber.visibility)
    }

    @Test
    fun messagesShowEmptyThenRecordsThatOpenTheChatAndRaiseIntimacy() {
        val user = signIn()
        val main = main { it.binding.tabMessage.performClick() }
        val b: FragmentMessageBinding = page<MessageFragment>(main).binding
        // With no chat records, the empty layout shows, and its button switches main to the
        // popularity tab.
        waitFor { b.emptyLayout.takeIf { it.visibility == View.VISIBLE } }
        b.btnFindChat.performClick()
        assertEquals(MainActivity.TAB_POPULARITY, main.currentTab)

        // A chat record with AI 5 is added directly under the state's lock.
        synchronized(server.state) { server.state.chat.let { it.records += ChatRecord(it.newId(), user.id, 5, 1, "你好", "你好呀") } }
        main.binding.tabMessage.performClick()
        // The list reloads when the tab is returned to, not while it stays open.
        comeBack(main)
        waitFor { b.recyclerView.adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals(View.GONE, b.emptyLayout.visibility)
        b.recyclerView.clickRow(0)
        val chat = started(main)
        assertEquals(MainChatActivity::class.java.name, chat.component!!.className)
        assertEquals("5", chat.getStringExtra("aiAdConfigId"))
        // The record row's lookAds view leads through AginUnlockDialog, and the server's intimacy
        // for this user and AI 5 is 5 afterwards.
        b.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.lookAds).performClick()
        waitFor { shown<AginUnlockDialog>() }
        assertEquals(5, synchronized(server.state) { server.state.chat.intimacy[user.id to 5] })
        b.moment.performClick()
        assertEquals(FriendActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun searchSuggestsFindsByCategoryAndAnEmptyQuerySearchesNothing() {
        signIn()
        val search = launch(SearchActivity::class.java)
        run(300)
        search.binding.btnSearchAction.performClick()
        // A query of spaces only, like the bare action press before it, must not reach the search
        // endpoint.
        search.requestSearch("   ")
        run(300)
        assertEquals(0, server.hits("content/search/query"))
        search.binding.etSearch.setText("晚")
        val suggest = search.findViewById<android.view.ViewGroup>(R.id.suggestList)
        // Typing a character shows exactly one suggestion. Tapping it runs the search, yielding
        // one result, and the action button's text changes.
        waitFor { suggest.takeIf { it.childCount == 1 } }
        assertEquals("林晚晴", (suggest.getChildAt(0) as TextView).text)
        suggest.getChildAt(0).performClick()
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        waitFor { results.adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals("取消", search.binding.btnSearchAction.text)
    }

    @Test
    fun squareShowsItsStripBannerAndScenesAndATwoRoleSceneOpensTheTwoRoleChat() {
        signIn()
        val main = main { it.binding.tabMultiScene.performClick() }
        val square = page<SquareFragment>(main)
        val b = square.binding
        waitFor { b.sceneList.adapter!!.itemCount.takeIf { it == 3 } }
        // The square lists 3 scenes and 6 recommended strip items.
        assertEquals(6, b.recommendList.adapter!!.itemCount)
        // The banner is a child fragment, and clicking its root view logs a banner click for AI
        // "1" and opens MainChatActivity.
        val banner = waitFor { square.childFragmentManager.fragments.firstOrNull() }
        banner.requireView().performClick()
        waitFor { synchronized(server.state) { server.state.home.clickStats.firstOrNull { it == "1" to "banner" } } }
        assertEquals(MainChatActivity::class.java.name, started(main).component!!.className)
        // Scene row 2 is a MULTI_2 scene. Confirming its roles and taking the ad opens
        // TwoChatActivity with the scene data passed as a Serializable extra.
        b.sceneList.clickRow(2)
        shown<SelectRoleDialog>()!!.findViewById<View>(R.id.sure).performClick()
        takeTheAdOffer()
        val chat = started(main)
        assertEquals(TwoChatActivity::class.java.name, chat.component!!.className)
        assertEquals("MULTI_2", (chat.getSerializableExtra("SceneData") as MultiSceneData).sceneType)
    }

    @Test
    fun aVipUnlocksSceneRolesWithoutTheAd() {
        signIn(vip = true)
        val main = main { it.binding.tabMultiScene.performClick() }
        val b = page<SquareFragment>(main).binding
        waitFor { b.sceneList.adapter!!.itemCount.takeIf { it == 3 } }
        b.sceneList.clickRow(1)
        val dialog = shown<SelectRoleDialog>()!!
        val roles = dialog.findViewById<android.view.ViewGroup>(R.id.roleList)
        roles.getChildAt(1).findViewById<View>(R.id.lookAds).performClick()
        // For a VIP the role's lookAds control disappears at once, with no ad step.
        assertEquals("unlocked at once, no ad played", View.GONE, roles.getChildAt(1).findViewById<View>(R.id.lookAds).visibility)
        b.createRole.performClick()
        // Read without waiting, so the start must happen synchronously on the click.
        assertEquals(CreateRoleActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRoleOfOnesOwnOpensAfterTheSquaresAdAndNoFailureIsLogged() {
        signIn()
        val main = main { it.binding.tabMultiScene.performClick() }
        page<SquareFragment>(main).binding.createRole.performClick()
        assertEquals(CreateRoleActivity::class.java.name, started(main).component!!.className)
        // The square's ad for creating one's own role must be logged with adBehavior "close"
        // before the wait for any failure log.
        waitFor { synchronized(server.state) { server.state.adRecords.firstOrNull { it.get("adBehavior")?.asString == "close" } } }
        run(1000)
        // A further second passes so that a late failure behaviour would have time to be logged,
        // and none may mention the own-role unlock failing.
        assertTrue(synchronized(server.state) { server.state.behaviors.none { "自创角色解锁失败" in it.toString() } })
    }

    @Test
    fun createTabListsMyRolesAndOpensCreation() {
        val user = signIn()
        // The user's own roles are seeded in home.myRoles, keyed by user id.
        synchronized(server.state) { server.state.home.myRoles[user.id] = mutableListOf(Role(501, "我的小雪", 2, "")) }
        val main = main { it.binding.tabCreate.performClick() }
        val b = page<CreateFragment>(main).binding
        waitFor { b.recyclerView.adapter!!.itemCount.takeIf { it == 1 } }
        // The role list title shows only once the user has roles.
        assertEquals(View.VISIBLE, b.tvRoleListTitle.visibility)
        b.recyclerView.clickRow(0)
        // The own role opens by its id, 501, as the aiAdConfigId extra.
        assertEquals("501", started(main).getStringExtra("aiAdConfigId"))
        b.createBtn.performClick()
        assertEquals(CreateRoleActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun aRankingLoadMoreOfAShortPageInsertsOnlyItsRows() {
        signIn()
        val b: FragmentRankingBinding = page<RankingFragment>(main()).binding
        waitFor { b.recyclerView.adapter!!.itemCount.takeIf { it == 10 } }
        var changed = 0
        var inserted = 0
        // The observer counts the rows notified as changed and as inserted, separately.
        b.recyclerView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changed += itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        loadMore(b.refreshLayout)
        // The short second page must be announced as exactly 6 inserted rows with none changed, so
        // load-more does not rebind the existing 10. It must also not pop an AginUnlockDialog.
        waitFor { inserted.takeIf { it == 6 } }
        assertEquals(0, changed)
        assertNull(shown<AginUnlockDialog>())
    }
}
