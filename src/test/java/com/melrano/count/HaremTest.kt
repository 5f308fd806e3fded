/*
 * Exercises the harem features through the UI against the test server's state. That covers growing
 * the palaces by coins or membership, joining roles, the dungeon's ended, empty and cast states,
 * the group photo, the pillow-talk and cold-palace games, and the sleep story. Each test starts
 * from haremTab() or games() in HaremTestBase. It edits server.state inside synchronized blocks,
 * because the server reads the same state, and then checks the resulting toasts, dialogs, counts
 * and coin balances. The last test drives ThinkingRunnable and TypewriterRunnable by hand to pin
 * their text output.
 */
package com.melrano.count

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melrano.count.app.ui.activity.harem.HaremDungeonActivity
import com.melrano.count.app.ui.activity.harem.HaremDungeonChatActivity
import com.melrano.count.app.ui.activity.harem.HaremGroupPhotoSelectActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity
import com.melrano.count.app.ui.dialog.harem.AddRoleToHaremDialog
import com.melrano.count.app.ui.dialog.harem.FubenDialog
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game.GameRpsActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game.ThinkingRunnable
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game.TypewriterRunnable
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.SleepActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GlobalUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog2
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.harem.SleepDialog
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.jvm.internal.Ref

/** The harem's rules: unlock by ad, coins or membership; the dungeon's states; the joins; the typed text. */
class HaremTest : HaremTestBase() {
    /**
     * The number of palaces is read as the palace list's adapter row count.
     */
    private fun palaces(f: com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.harem.HaremFragment) =
        f.binding.rvPalaces.adapter!!.itemCount

    @Test
    fun expandingByCoinsPaysThemAndMembersPayNothing() {
        val (_, harem) = haremTab()
        // Server state is shared with the server's handling, so every write to it in these tests
        // takes its lock.
        synchronized(server.state) { user.coins = 100 }
        harem.binding.addPalace.performClick()
        // The neutral button pays coins. The palaces grow from 3 to 4 and the coins drop from 100
        // to 50, so one expansion costs 50 here.
        unlockDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { palaces(harem).takeIf { it == 4 } }
        assertEquals(50, user.coins)
        synchronized(server.state) { user.vip = true }
        harem.binding.addPalace.performClick()
        // With vip set, the next expansion happens with no dialog and no charge, taking 4 palaces
        // to 5 while the coins stay at 50.
        waitFor { palaces(harem).takeIf { it == 5 } }
        assertNull("a member sees no unlock dialog", shown<AlertDialog>())
        assertEquals(50, user.coins)
    }

    @Test
    fun tooFewCoinsKeepThePalacesAndSaySo() {
        val (_, harem) = haremTab()
        harem.binding.addPalace.performClick()
        // Paying with coins below the price must produce the shortage toast instead of a new
        // palace.
        unlockDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { toast()?.takeIf { it == "心动币不足" } }
        // The short wait gives any late palace refresh time to arrive before the count is checked
        // to be still 3.
        run(300)
        assertEquals(3, palaces(harem))
    }

    @Test
    fun aRoleAlreadyInThePalaceIsNotToldJoined() {
        val (_, harem) = haremTab()
        // Role 101 is put straight into palace slot 0 on the server, so the role picked next is
        // already in the palace.
        synchronized(server.state) { server.state.harem.palacesOf(user)[0] = 101 }
        harem.binding.addRole.performClick()
        waitFor { shown<AddRoleToHaremDialog>() }!!.pickRole("苏晴")
        unlockDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The join request still reaches the server exactly once. After the wait, the join-success
        // toast must not be the latest one.
        waitFor { server.hits("ai/harem/join").takeIf { it == 1 } }
        run(500)
        assertNotEquals("加入后宫成功", toast())
    }

    @Test
    fun theDungeonByItsStateAndTheDotRemembered() {
        val (main, harem) = haremTab()
        // The dungeon's dot shows until the dungeon is first opened.
        assertEquals(View.VISIBLE, harem.binding.ivFubenDot.visibility)
        harem.binding.ivFuben.performClick()
        waitFor { shown<FubenDialog>() }!!.dismiss()
        // Dismissing the dungeon dialog hides the dot and stores fuben_dot_clicked in SpUtil. The
        // hidden state thus outlasts the fragment.
        assertEquals(View.GONE, harem.binding.ivFubenDot.visibility)
        assertTrue(SpUtil.getBoolean(app, "fuben_dot_clicked", false))
        // An ended dungeon answers the tap with a toast only.
        synchronized(server.state) { server.state.harem.dungeonStatus = "ENDED" }
        harem.binding.ivFuben.performClick()
        waitFor { toast()?.takeIf { it == "活动已结束，敬请期待下轮开启" } }
        // Ongoing but not unlocked: the dungeon page, where an empty harem has nothing to send.
        synchronized(server.state) { server.state.harem.dungeonStatus = "ONGOING" }
        harem.binding.ivFuben.performClick()
        val dungeon = follow(main) as HaremDungeonActivity
        dungeon.binding.button.performClick()
        // With an empty harem, the dungeon's button gives a toast and shows no unlock dialog.
        waitFor { toast()?.takeIf { it == "后宫还没有角色，先去入宫吧" } }
        assertNull(shown<AlertDialog>())
    }

    @Test
    fun theDungeonCastsPalaceRolesEachAnswersThenItsRoomOpensStraight() {
        val (main, harem) = haremTab()
        join(harem, "苏晴")
        join(harem, "林墨")
        synchronized(server.state) { server.state.harem.dungeonStatus = "ONGOING" }
        harem.binding.ivFuben.performClick()
        val dungeon = follow(main) as HaremDungeonActivity
        dungeon.binding.button.performClick()
        // Pressing before any role is picked gives the pick-a-role toast. Both joined roles are
        // then picked.
        waitFor { toast()?.takeIf { it == "请选择进入副本的角色" } }
        dungeon.binding.recyclerView.tapRow(0)
        dungeon.binding.recyclerView.tapRow(1)
        val chat = enterStory(dungeon)
        // The first role's reply is also in the room; enterStory already waited for the second
        // role's reply.
        assertTrue(find(chat.binding.recyclerView, "苏晴：你说「陪我赏月」，苏晴听到了。") != null)
        // Unlocked and cast: the next entry goes straight into the story's room.
        harem.binding.ivFuben.performClick()
        assertTrue(follow(main) is HaremDungeonChatActivity)
        // The second entry reused the cast, so role selection was sent to the server only once.
        assertEquals(1, server.hits("content/story/selectRoles"))
    }

    @Test
    fun theGardenPhotographsTwoOrMorePalaceRolesAndSavesIt() {
        val (main, harem) = haremTab()
        join(harem, "苏晴")
        join(harem, "林墨")
        // The coins are set to 10 and end at 0 after one photo, so a group photo costs 10 here.
        synchronized(server.state) { user.coins = 10 }
        harem.binding.garden.performClick()
        val garden = follow(main) as HaremGroupPhotoSelectActivity
        waitFor { garden.binding.recyclerView.adapter!!.itemCount.takeIf { it == 2 } }
        garden.binding.recyclerView.tapRow(0)
        // With one role picked, the photo is refused by a toast before any generate request is
        // made.
        garden.binding.button.performClick()
        waitFor { toast()?.takeIf { it == "请至少选择2位角色" } }
        assertEquals(0, server.hits("ai/photo-together/generate"))
        garden.binding.recyclerView.tapRow(1)
        garden.binding.button.performClick()
        val preview = follow(garden) as ImagePreviewActivity
        waitFor { preview.binding.img.drawable }
        assertEquals(0, user.coins)
        // A long press on the preview offers saving through TipDialog3, and a tap on the save text
        // leads to the saved toast.
        preview.binding.img.performLongClick()
        waitFor { shown<TipDialog3>() }.tap("保存")
        waitFor { toast()?.takeIf { it == "图片已保存到相册" } }
    }

    @Test
    fun pillowTalkByCoinsOrTheShopWhenShort() {
        val games = games()
        games.binding.gamePillowTalk.performClick()
        val dialog = waitFor { shown<GlobalUnlockDialog>() }
        // With the starting coin balance, paying by coin opens InsufficientAmountDialog. The
        // unlock dialog is then closed by hand.
        dialog.findViewById<View>(R.id.payCoin).performClick()
        waitFor { shown<InsufficientAmountDialog>() }!!.dismiss()
        dialog.findViewById<View>(R.id.close).performClick()
        synchronized(server.state) { user.coins = 10 }
        games.binding.gamePillowTalk.performClick()
        val again = waitFor { shown<GlobalUnlockDialog>() }
        // With 10 coins the payment goes through: the greeting text updates, the balance drops to
        // 0, and the unlock dialog closes itself.
        again.findViewById<View>(R.id.payCoin).performClick()
        waitFor { games.binding.tvGreeting.text.takeIf { it.endsWith("满心欢喜。") } }
        assertEquals(0, user.coins)
        assertFalse(again.isShowing)
    }

    @Test
    fun theColdPalaceAsksFirst() {
        val games = games()
        // Role 101 is placed in slot 0, which is the role games() opens by default, so the cold
        // palace has a target.
        synchronized(server.state) { server.state.harem.palacesOf(user)[0] = 101 }
        games.binding.gameColdPalace.performClick()
        waitFor { shown<TipDialog3>() }!!.tap("打入冷宫")
        // Confirming in TipDialog3 finishes the games screen and clears slot 0 on the server to 0.
        waitFor { games.takeIf { it.isFinishing } }
        assertEquals(0, server.state.harem.palacesOf(user)[0])
    }

    @Test
    fun sleepSkipsTheAdForMembers() {
        haremTab()
        synchronized(server.state) { server.state.harem.palacesOf(user)[0] = 102 }
        // VIP is set only in the app's App.userInfo, not on the server user, so the ad skip is
        // decided on the client side.
        App.userInfo = UserInfoData(isVip = true)
        val sleep = launch(SleepActivity::class.java)
        val list = sleep.binding.recyclerView
        waitFor { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        // The ad record count is taken before the prompt, so any reward ad played afterwards would
        // show up as a difference.
        val ads = server.state.adRecords.size
        val ask = waitFor { shown<TipDialog2>() }!!
        ask.findViewById<View>(R.id.button).performClick()
        run(500)
        // The dialog's button is pressed a second time once the first press's work has had 500 ms
        // to settle. The sleep story must then appear.
        ask.findViewById<View>(R.id.button).performClick()
        val story = waitFor { shown<SleepDialog>() }
        // Slot 0 holds role 102, and the story text begins with that role's name.
        assertTrue(story.findViewById<TextView>(R.id.content).text.startsWith("林墨"))
        assertEquals("no reward ad was played", ads, server.state.adRecords.size)
    }

    @Test
    fun thinkingDotsCycleAndTheTypewriterCopesWithEmptyAndLongText() {
        val rps = launch(GameRpsActivity::class.java)
        run(300)
        val dots = Ref.IntRef()
        val thinking = ThinkingRunnable(dots, rps)
        // Each run adds one dot until there are three, then wraps to one, giving 1, 2, 3, 1 over
        // four calls.
        val seen = (1..4).map { thinking.run(); rps.binding.tvDialog.text.count { it == '.' } }
        assertEquals(listOf(1, 2, 3, 1), seen)
        // The screen's own countdown handler could post text into tvDialog, so its queued
        // callbacks are removed before the runnables are driven by hand.
        rps.countdownHandler.removeCallbacksAndMessages(null)
        // Typing an empty string must leave the dialog text empty rather than fail.
        TypewriterRunnable(Ref.IntRef(), rps, "").run()
        assertEquals("", rps.binding.tvDialog.text.toString())
        val long = "酒过三巡".repeat(60)
        val typer = TypewriterRunnable(Ref.IntRef(), rps, long)
        // The text is 240 characters (4 × 60), and it is typed in 241 runs: one per character plus
        // a final run. After that final run the text is complete and typewriterRunnable is null.
        repeat(long.length + 1) { typer.run() }
        assertEquals(long, rps.binding.tvDialog.text.toString())
        assertNull(rps.typewriterRunnable)
    }
}
