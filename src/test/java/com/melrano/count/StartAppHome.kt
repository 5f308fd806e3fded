/*
 * One long run over the home tabs, starting with GUIDANCE stored as 1 so that the splash leads to
 * Main. page() finds the current tab's fragment by the tag "tab" plus main.currentTab, so it is
 * called only after that tab's click. Dialogs come from Robolectric's ShadowDialog list and
 * sub-screens come from follow on Main or the search screen. The steps depend on order: the banner
 * chat's message sent midway is what the messages tab lists near the end.
 */
package com.melrano.count

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.ui.fragment.square.SquareFragment
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.RankingActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.NewTaskDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.rank.RankSelectAIDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square.SelectRoleDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.IntimacyRankingFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.RankingFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.message.MessageFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.CreateFragment
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The start, on through the home tabs as a user goes: the ranking grid and a card's chat, the
 * square with a scene's roles and its chat, search, the intimacy ranking and its dialogs, the
 * ranking screen, create and the messages. The README's start command runs this beside StartApp;
 * screenshots go to target/screens/.
 */
class StartAppHome : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the last dialog of type D in ShadowDialog's shown list that is still showing, or
     * null. When several of that type were shown, the latest one wins.
     */
    private inline fun <reified D : Dialog> shown(): D? = ShadowDialog.getShownDialogs().filterIsInstance<D>().lastOrNull { it.isShowing }

    /**
     * The cast is unchecked, so a wrong F fails only when the result is used as F.
     */
    private inline fun <reified F> page(main: MainActivity): F =
        main.supportFragmentManager.findFragmentByTag("tab${main.currentTab}") as F

    /**
     * Row i must already have a view holder; otherwise !! throws.
     */
    private fun RecyclerView.clickRow(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView.performClick()


    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun homeTabsAsAUserReachesThem() {
        SpUtil.putInt(app, "GUIDANCE", 1)
        val main = follow(launch(SplashActivity::class.java)) as MainActivity
        // The new-task dialog opens on Main and is closed first so that the tabs can be used.
        waitFor { shown<NewTaskDialog>() }.findViewById<View>(R.id.close).performClick()

        val ranking = page<RankingFragment>(main).binding
        waitFor { ranking.recyclerView.adapter!!.itemCount.takeIf { it > 0 } }
        shot(main, "30-home-ranking")
        ranking.recyclerView.clickRow(1)
        shot(follow(main), "31-home-ranking-chat")

        main.binding.tabMultiScene.performClick()
        val square = page<SquareFragment>(main)
        waitFor { square.binding.sceneList.adapter!!.itemCount.takeIf { it > 0 } }
        shot(main, "32-home-square")
        square.binding.sceneList.clickRow(1)
        // The scene's click opens the role dialog right away, so no wait is needed before reading
        // it.
        val select = shown<SelectRoleDialog>()!!
        shot(main, select, "33-home-select-role")
        val roles = select.findViewById<ViewGroup>(R.id.roleList)
        (1 until roles.childCount).forEach { roles.getChildAt(it).findViewById<View>(R.id.lookAds).performClick(); run(300) }
        shot(main, select, "34-home-select-role-unlocked")
        select.findViewById<View>(R.id.sure).performClick()
        val offer = waitFor { shown<androidx.appcompat.app.AlertDialog>() }
        shot(main, offer, "35-home-scene-unlock-offer")
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shot(follow(main), "35-home-three-role-chat")

        // The banner's role: its chat, where the user says hello (the messages tab lists it below).
        square.childFragmentManager.fragments.first().requireView().performClick()
        val bannerChat = follow(main) as MainChatActivity
        waitFor { bannerChat.binding.name.text.takeIf { it.isNotEmpty() } }
        bannerChat.binding.messageInput.setText("你好")
        bannerChat.binding.moreMenu.performClick()
        // The first chat record on the server is awaited as proof that the typed message was sent.
        waitFor { server.state.chat.records.firstOrNull() }
        shot(bannerChat, "35-home-banner-chat")

        square.binding.search.performClick()
        val search = follow(main)
        run(300)
        shot(search, "36-search")
        // Typing 苏 brings suggestions, and the first one is awaited until it reads 苏沐 before it is
        // clicked.
        search.findViewById<TextView>(R.id.etSearch).text = "苏"
        val suggest = search.findViewById<ViewGroup>(R.id.suggestList)
        waitFor { suggest.takeIf { it.childCount > 0 && (it.getChildAt(0) as TextView).text == "苏沐" } }
        shot(search, "37-search-suggest")
        suggest.getChildAt(0).performClick()
        waitFor { search.findViewById<RecyclerView>(R.id.resultList).adapter!!.itemCount.takeIf { it > 0 } }
        shot(search, "38-search-results")

        main.binding.tabIntimacy.performClick()
        val intimacy = page<IntimacyRankingFragment>(main).binding
        waitFor { intimacy.intimacy.text.takeIf { it.isNotEmpty() } }
        shot(main, "39-home-intimacy")
        intimacy.intimacyUp.performClick()
        val again = waitFor { shown<AginUnlockDialog>() }
        shot(main, again, "40-home-intimacy-again")
        // The again-unlock dialog is closed through its 关闭 text view, found in the dialog's own
        // window.
        findText(again.window!!.decorView, "关闭")!!.performClick()
        intimacy.changeNickname.performClick()
        val rename = shown<ChangeAppellationDialog>()!!
        rename.findViewById<TextView>(R.id.nickname).text = "星河"
        shot(main, rename, "41-home-intimacy-rename")
        rename.findViewById<View>(R.id.sure).performClick()
        intimacy.selectAi.performClick()
        val pick = waitFor { shown<RankSelectAIDialog>() }
        shot(main, pick, "42-home-intimacy-select-ai")
        // Row 1 of the picker is expected to become the ranking's AI, awaited as the name 苏沐.
        pick.findViewById<ViewGroup>(R.id.list).getChildAt(1).performClick()
        waitFor { intimacy.aiName.text.takeIf { it == "苏沐" } }
        shot(main, "43-home-intimacy-picked")

        // The ranking screen is launched directly with aiAdConfigId 1 rather than through a tab.
        val rankingScreen = launch(RankingActivity::class.java, android.content.Intent(app, RankingActivity::class.java).putExtra("aiAdConfigId", "1"))
        waitFor { rankingScreen.binding.intimacy.text.takeIf { it.isNotEmpty() } }
        shot(rankingScreen, "44-ranking-screen")

        main.binding.tabCreate.performClick()
        run(300)
        shot(main, "45-home-create")
        // The create button is read from the fragment only after the 300 ms run that follows the
        // tab click.
        page<CreateFragment>(main).binding.createBtn.performClick()
        shot(follow(main), "46-create-role")

        main.binding.tabMessage.performClick()
        val messages = page<MessageFragment>(main).binding
        waitFor { messages.recyclerView.adapter!!.itemCount.takeIf { it > 0 } }
        shot(main, "47-home-messages")
        messages.moment.performClick()
        shot(follow(main), "47-home-moments")
        messages.recyclerView.clickRow(0)
        shot(follow(main), "48-main-chat")
    }
}
