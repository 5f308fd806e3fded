package com.melrano.count

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melrano.count.app.ui.activity.harem.HaremDungeonChatActivity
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
    private fun palaces(f: com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.harem.HaremFragment) =
        f.binding.rvPalaces.adapter!!.itemCount

    @Test
    fun expandingByCoinsPaysThemAndMembersPayNothing() {
        val (_, harem) = haremTab()
        synchronized(server.state) { user.coins = 100 }
        harem.binding.addPalace.performClick()
        unlockDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { palaces(harem).takeIf { it == 4 } }
        assertEquals(50, user.coins)
        synchronized(server.state) { user.vip = true }
        harem.binding.addPalace.performClick()
        waitFor { palaces(harem).takeIf { it == 5 } }
        assertNull("a member sees no unlock dialog", shown<AlertDialog>())
        assertEquals(50, user.coins)
    }

    @Test
    fun tooFewCoinsKeepThePalacesAndSaySo() {
        val (_, harem) = haremTab()
        harem.binding.addPalace.performClick()
        unlockDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { toast()?.takeIf { it == "心动币不足" } }
        run(300)
        assertEquals(3, palaces(harem))
    }

    @Test
    fun aRoleAlreadyInThePalaceIsNotToldJoined() {
        val (_, harem) = haremTab()
        synchronized(server.state) { server.state.harem.palacesOf(user)[0] = 101 }
        harem.binding.addRole.performClick()
        waitFor { shown<AddRoleToHaremDialog>() }!!.pickRole("苏晴")
        unlockDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { server.hits("ai/harem/join").takeIf { it == 1 } }
        run(500)
        assertNotEquals("加入后宫成功", toast())
    }

    @Test
    fun theDungeonByItsStateAndTheDotRemembered() {
        val (main, harem) = haremTab()
        assertEquals(View.VISIBLE, harem.binding.ivFubenDot.visibility)
        harem.binding.ivFuben.performClick()
        waitFor { shown<FubenDialog>() }!!.dismiss()
        assertEquals(View.GONE, harem.binding.ivFubenDot.visibility)
        assertTrue(SpUtil.getBoolean(app, "fuben_dot_clicked", false))
        synchronized(server.state) { server.state.harem.dungeonStatus = "ENDED" }
        harem.binding.ivFuben.performClick()
        waitFor { toast()?.takeIf { it == "活动已结束，敬请期待下轮开启" } }
        // Ongoing, unlocked and the roles already picked: straight into the story's chat room.
        synchronized(server.state) {
            server.state.harem.dungeonStatus = "ONGOING"
            server.state.chat.unlocked += Triple(user.id, "HAREM_DUNGEON", "9001")
        }
        SpUtil.putBoolean(app, "fuben_roles_9001", true)
        harem.binding.ivFuben.performClick()
        val chat = follow(main) as HaremDungeonChatActivity
        assertEquals("5001", chat.intent.getStringExtra("roomId"))
    }

    @Test
    fun pillowTalkByCoinsOrTheShopWhenShort() {
        val games = games()
        games.binding.gamePillowTalk.performClick()
        val dialog = waitFor { shown<GlobalUnlockDialog>() }
        dialog.findViewById<View>(R.id.payCoin).performClick()
        waitFor { shown<InsufficientAmountDialog>() }!!.dismiss()
        dialog.findViewById<View>(R.id.close).performClick()
        synchronized(server.state) { user.coins = 10 }
        games.binding.gamePillowTalk.performClick()
        val again = waitFor { shown<GlobalUnlockDialog>() }
        again.findViewById<View>(R.id.payCoin).performClick()
        waitFor { games.binding.tvGreeting.text.takeIf { it.endsWith("满心欢喜。") } }
        assertEquals(0, user.coins)
        assertFalse(again.isShowing)
    }

    @Test
    fun theColdPalaceAsksFirst() {
        val games = games()
        synchronized(server.state) { server.state.harem.palacesOf(user)[0] = 101 }
        games.binding.gameColdPalace.performClick()
        waitFor { shown<TipDialog3>() }!!.tap("打入冷宫")
        waitFor { games.takeIf { it.isFinishing } }
        assertEquals(0, server.state.harem.palacesOf(user)[0])
    }

    @Test
    fun sleepSkipsTheAdForMembers() {
        haremTab()
        synchronized(server.state) { server.state.harem.palacesOf(user)[0] = 102 }
        App.userInfo = UserInfoData(isVip = true)
        val sleep = launch(SleepActivity::class.java)
        val list = sleep.binding.recyclerView
        waitFor { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val ads = server.state.adRecords.size
        val ask = waitFor { shown<TipDialog2>() }!!
        ask.findViewById<View>(R.id.button).performClick()
        run(500)
        ask.findViewById<View>(R.id.button).performClick()
        val story = waitFor { shown<SleepDialog>() }
        assertTrue(story.findViewById<TextView>(R.id.content).text.startsWith("林墨"))
        assertEquals("no reward ad was played", ads, server.state.adRecords.size)
    }

    @Test
    fun thinkingDotsCycleAndTheTypewriterCopesWithEmptyAndLongText() {
        val rps = launch(GameRpsActivity::class.java)
        run(300)
        val dots = Ref.IntRef()
        val thinking = ThinkingRunnable(dots, rps)
        val seen = (1..4).map { thinking.run(); rps.binding.tvDialog.text.count { it == '.' } }
        assertEquals(listOf(1, 2, 3, 1), seen)
        rps.countdownHandler.removeCallbacksAndMessages(null)
        TypewriterRunnable(Ref.IntRef(), rps, "").run()
        assertEquals("", rps.binding.tvDialog.text.toString())
        val long = "酒过三巡".repeat(60)
        val typer = TypewriterRunnable(Ref.IntRef(), rps, long)
        repeat(long.length + 1) { typer.run() }
        assertEquals(long, rps.binding.tvDialog.text.toString())
        assertNull(rps.typewriterRunnable)
    }
}
