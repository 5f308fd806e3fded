/*
 * Opens the create-scene and create-plot screens the way a user reaches them: signed in, on the
 * square tab, tapping the create button or a story row. CreateScreensTestBase holds that path.
 * square() sets main, which createScene and createPlot then pass to follow, so square() must run
 * before either of them. The tests cover the validation toasts, the ad offer that precedes
 * creation, and the chat screen each flow finally opens. They also count server hits to prove that
 * invalid input never reaches the unlock or create calls.
 */
package com.melrano.count

import android.app.Dialog
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.ui.activity.square.CreatePlotChatActivity
import com.melrano.count.app.ui.activity.square.CreateSceneActivity
import com.melrano.count.app.ui.dialog.square.AddRoleToSceneDialog
import com.melrano.count.app.ui.fragment.square.SquareFragment
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SearchActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.GroupChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.PlotChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.search.SearchCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reaches the create-scene and create-plot screens from the square as a user does. */
abstract class CreateScreensTestBase : ChatTestBase() {
    /**
     * Set by square(). createScene and createPlot read it afterwards to find the screen started
     * from the main activity.
     */
    lateinit var main: MainActivity

    fun square(): SquareFragment {
        // Signs in only when the server has no user yet. A second createScene in the same test
        // therefore reuses the first account and its spent unlock.
        if (server.state.users.isEmpty()) signIn()
        main = launch(MainActivity::class.java)
        main.binding.tabMultiScene.performClick()
        run(500)
        // The square fragment is looked up by the tag "tab" plus the current tab index.
        val square = main.supportFragmentManager.findFragmentByTag("tab${main.currentTab}") as SquareFragment
        // The square is ready only when exactly two stories are listed. createPlot's row indexes
        // rely on that list.
        waitFor { square.binding.storyList.adapter?.itemCount?.takeIf { it == 2 } }
        return square
    }

    fun RecyclerView.clickRow(i: Int) {
        // Robolectric does not lay out the list by itself, and without a measured layout
        // findViewHolderForAdapterPosition returns null, so the !! would throw. The fixed 1080 by
        // 1920 bounds are large enough for the rows the tests tap.
        measure(1080, 1920); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        run(100)
    }

    fun createScene(): CreateSceneActivity {
        square().binding.createScene.performClick()
        val screen = follow(main) as CreateSceneActivity
        // The roles load asynchronously, so the screen is returned only after at least one role
        // row exists.
        waitFor { screen.binding.roleRecyclerView.adapter?.itemCount?.takeIf { it > 0 } }
        return screen
    }

    fun createPlot(story: Int = 0): CreatePlotChatActivity {
        square().binding.storyList.clickRow(story)
        val screen = follow(main) as CreatePlotChatActivity
        waitFor { screen.binding.roleRecyclerView.adapter?.itemCount?.takeIf { it > 0 } }
        return screen
    }

    /** Casts slot [slot] with the dialog's row [row] (row 0 is the user). */
    fun CreatePlotChatActivity.cast(slot: Int, row: Int) {
        // Tapping a cast slot opens AddRoleToSceneDialog, and the row is then picked from its
        // R.id.roles container.
        binding.roleRecyclerView.clickRow(slot)
        val dialog = showing<AddRoleToSceneDialog>()
        dialog.findViewById<ViewGroup>(R.id.roles).getChildAt(row).performClick()
        run(100)
    }

    /**
     * Returns the most recently shown dialog of type D that is still showing. Earlier, dismissed
     * dialogs of the same type are skipped. It waits until one exists.
     */
    inline fun <reified D : Dialog> showing(): D = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<D>().lastOrNull { it.isShowing } }

    /** The V5 unlock's offer, when it comes: the user picks the ad. */
    fun takeTheAdOffer() = showing<AlertDialog>().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Waits until the latest toast equals the text. An older, different toast does not satisfy it.
     */
    fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }
}

class CreateScreensTest : CreateScreensTestBase() {

    @Test
    fun aSceneOfThePickedRolesIsCreatedAfterTheUnlockAndItsGroupChatOpens() {
        val screen = createScene()
        screen.binding.sceneDesc.setText("周末去海边")
        // Rows 0 and 2 are picked, and the chat later lists aiIds 1 and 3, so a role row at index
        // i carries aiId i + 1 in the server's data.
        screen.binding.roleRecyclerView.clickRow(0)
        screen.binding.roleRecyclerView.clickRow(2)
        assertEquals(2, screen.binding.selectRecyclerView.adapter!!.itemCount)
        screen.binding.button.performClick()
        takeTheAdOffer()
        val chat = follow(screen) as GroupChatActivity
        // Once the group chat has started, the creating screen finishes itself.
        assertTrue(screen.isFinishing)
        waitFor { chat.binding.title.text.takeIf { it.toString() == "周末去海边" } }
        assertEquals(listOf(1, 3), chat.roles.map { it.aiId })
        // The chat is opened with the room id held by SquareFragment's companion, passed as a
        // string extra.
        assertEquals(SquareFragment.roomId.toString(), chat.intent.getStringExtra("roomId"))
    }

    @Test
    fun aSceneNeedsItsDescriptionAndTwoRolesAndEachSceneIsUnlockedAnew() {
        val screen = createScene()
        // With no description yet, the description check fires first, before any role check.
        screen.binding.button.performClick()
        toast("请输入场景描述")
        screen.binding.sceneDesc.setText("三人行")
        screen.binding.roleRecyclerView.clickRow(0)
        screen.binding.roleRecyclerView.clickRow(1)
        // The second tap on row 1 removes it again, leaving only row 0 selected.
        screen.binding.roleRecyclerView.clickRow(1)
        assertEquals("a second tap takes the role back", 1, screen.binding.selectRecyclerView.adapter!!.itemCount)
        screen.binding.button.performClick()
        toast("请选择角色")
        run(300)
        // Validation failures stop before the server is reached, with neither the unlock query nor
        // scene creation called.
        assertEquals(0, server.hits("v5/unlock/query"))
        assertEquals(0, server.hits("content/multiScene/create"))
        // Re-selecting row 1 brings the count to two, so the next press passes validation and the
        // ad offer appears.
        screen.binding.roleRecyclerView.clickRow(1)
        screen.binding.button.performClick()
        takeTheAdOffer()
        follow(screen)
        val second = createScene()
        second.binding.sceneDesc.setText("再来一个")
        second.binding.roleRecyclerView.clickRow(3)
        second.binding.roleRecyclerView.clickRow(4)
        second.binding.button.performClick()
        // The second scene brings the unlock offer back, and this time it is left untaken.
        showing<AlertDialog>()
        // Nothing may start while the offer is untaken.
        assertNull("the unlock was used up by the first scene", shadowOf(second).nextStartedActivity)
        // Only the first scene was created, even though two scenes were submitted.
        assertEquals(1, server.hits("content/multiScene/create"))
    }

    @Test
    fun aStoryCastWithTheUserAndARoleEntersItsPlotChat() {
        val screen = createPlot()
        assertEquals("星际迷航", screen.binding.title.text.toString())
        // Slot 0 is cast with the user (row 0) and slot 1 with row 7. The chat's roles then hold
        // only aiId 7, because the user is not among them.
        screen.cast(0, 0)
        screen.cast(1, 7)
        screen.binding.intoPlot.performClick()
        takeTheAdOffer()
        val chat = follow(screen) as PlotChatActivity
        waitFor { chat.binding.title.text.takeIf { it.toString() == "星际迷航" } }
        assertEquals(listOf(7), chat.roles.map { it.aiId })
        // As in the scene flow, the casting screen finishes after opening the plot chat.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aStoryNeedsTwoCastSlotsWithTheUserAndOneRolePlaysOneSlot() {
        val screen = createPlot()
        // Only one role is cast, which is below the two-slot minimum, so the first toast is about
        // the count.
        screen.cast(1, 7)
        screen.binding.intoPlot.performClick()
        toast("至少选择2个角色")
        // Two roles now fill slots, but neither is the user, so the second toast is about the
        // missing user.
        screen.cast(2, 8)
        screen.binding.intoPlot.performClick()
        toast("未选择用户自己")
        // Row 7 is cast again, this time into slot 0. The role leaves slot 1, so its name shows
        // exactly once in the list.
        screen.cast(0, 7)
        // The list must be laid out before allText can read the rows' views.
        val list = screen.binding.roleRecyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        val text = allText(list)
        assertEquals("the role moved from the second slot to the first", 1, Regex("沈星").findAll(text).count())
        assertTrue("江屿" in text)
        run(300)
        // The cast never became valid, so the unlock query was never made.
        assertEquals(0, server.hits("v5/unlock/query"))
    }

    @Test
    fun aStoryFoundBySearchOpensItsCastingAndAVipEntersWithoutTheAd() {
        signIn()
        // Making the only user a VIP on the server lets this test check that the ad offer is
        // skipped.
        server.state.users.first().vip = true
        val search = launch(SearchActivity::class.java)
        // currentCategory is private, so reflection switches the search to plot stories before the
        // query is made.
        SearchActivity::class.java.getDeclaredField("currentCategory").apply { isAccessible = true }.set(search, SearchCategory.PLOT_STORY)
        search.requestSearch("咖啡")
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        waitFor { results.adapter!!.itemCount.takeIf { it == 1 } }
        results.clickRow(0)
        val screen = follow(search) as CreatePlotChatActivity
        // The search result carries the story id, and the casting screen receives it as a string
        // extra.
        assertEquals("202", screen.intent.getStringExtra("storyId"))
        waitFor { screen.binding.roleRecyclerView.adapter?.itemCount?.takeIf { it == 2 } }
        screen.cast(0, 0)
        screen.cast(1, 5)
        screen.binding.intoPlot.performClick()
        assertEquals(PlotChatActivity::class.java.name, waitFor { shadowOf(screen).nextStartedActivity }.component!!.className)
        // As a VIP the user enters the plot chat with no AlertDialog offer showing at any point.
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog && it.isShowing })
    }
}
