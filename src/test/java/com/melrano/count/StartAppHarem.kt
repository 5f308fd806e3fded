/*
 * Three runs through the harem, built on HaremTestBase's helpers for opening the harem tab and a
 * role's games screen and for finding shown dialogs. Server state such as the dungeon status, the
 * user's coins and a palace slot is changed inside synchronized(server.state) just before the step
 * that reads it. Each unlock goes through an AlertDialog whose positive button has to be pressed
 * before the screen behind it opens. Where text or views fill later, waitFor is given a takeIf
 * condition so that every screenshot shows the finished state.
 */
package com.melrano.count

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.melrano.count.app.ui.activity.harem.HaremDungeonActivity
import com.melrano.count.app.ui.activity.harem.HaremGroupPhotoSelectActivity
import com.melrano.count.app.ui.activity.harem.HaremLotusActivity
import com.melrano.count.app.ui.dialog.harem.AddRoleToHaremDialog
import com.melrano.count.app.ui.dialog.harem.FubenDialog
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.game.GameRpsActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.SleepActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GlobalUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog2
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.harem.SleepDialog
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test

/**
 * The start, on to the harem: the harem tab with its unlocks, dungeon and garden; a role's games as
 * the chat opens them, the bath, the finger-guessing game and the sleep screen with its coin shop.
 * The README's start command runs this beside StartApp; screenshots go to target/screens/.
 */
class StartAppHarem : HaremTestBase() {

    /** Wipes the fog row by row, as a finger would. */
    private fun wipe(view: View) {
        // All events share one timestamp t. Strokes run every 20 px from y 0 to the height, so a
        // view 100 px high gets six strokes, at 0, 20, 40, 60, 80 and 100. Each stroke is a down
        // at the left edge, a move to the right edge and an up there.
        val t = SystemClock.uptimeMillis()
        for (y in 0..view.height step 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, y.toFloat(), 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.width.toFloat(), y.toFloat(), 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.width.toFloat(), y.toFloat(), 0))
        }
    }

    @Test
    fun haremTabItsUnlocksDungeonAndGarden() {
        val (main, harem) = haremTab()
        shot(main, "30-harem")
        harem.binding.addPalace.performClick()
        val expand = unlockDialog()
        shot(main, expand, "31-harem-expand-unlock")
        expand.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting the expand offer adds a palace, and the list is awaited until it holds exactly
        // 4 items.
        waitFor { harem.binding.rvPalaces.adapter!!.itemCount.takeIf { it == 4 } }
        harem.binding.addRole.performClick()
        val pick = waitFor { shown<AddRoleToHaremDialog>() }
        shot(main, pick, "32-harem-pick-role")
        pick.pickRole("苏晴")
        // Picking a role brings up a second unlock dialog, whose positive button adds the role.
        // The toast confirms the join, and the first palace row is then awaited until it shows the
        // role's name.
        unlockDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { toast()?.takeIf { it == "加入后宫成功" } }
        waitFor { harem.binding.rvPalaces.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<android.widget.TextView>(R.id.name)?.text?.takeIf { it == "苏晴" } }
        shot(main, "33-harem-joined")
        harem.binding.ivFuben.performClick()
        val fuben = waitFor { shown<FubenDialog>() }
        shot(main, fuben, "34-harem-fuben-not-started")
        fuben.findViewById<View>(R.id.close).performClick()
        // With the dungeon ongoing and a second role joined, the same button opens the dungeon
        // activity instead of the not-started dialog.
        synchronized(server.state) { server.state.harem.dungeonStatus = "ONGOING" }
        join(harem, "林墨")
        harem.binding.ivFuben.performClick()
        val dungeon = follow(main) as HaremDungeonActivity
        dungeon.binding.recyclerView.tapRow(0)
        dungeon.binding.recyclerView.tapRow(1)
        shot(dungeon, "35-harem-dungeon")
        shot(enterStory(dungeon), "35-harem-dungeon-chat")
        harem.binding.garden.performClick()
        val garden = follow(main) as HaremGroupPhotoSelectActivity
        waitFor { garden.binding.recyclerView.adapter!!.itemCount.takeIf { it == 2 } }
        garden.binding.recyclerView.tapRow(0)
        garden.binding.recyclerView.tapRow(1)
        shot(garden, "36-harem-garden")
        // With 10 coins, the garden button leads on to the photo preview.
        synchronized(server.state) { user.coins = 10 }
        garden.binding.button.performClick()
        val photo = follow(garden) as ImagePreviewActivity
        // The preview's drawable arrives later, so it is awaited before the shot.
        waitFor { photo.binding.img.drawable }
        shot(photo, "36-harem-garden-photo")
    }

    @Test
    fun aRolesGamesTheBathAndTheFingerGuessingGame() {
        val games = games()
        waitFor { games.binding.games.takeIf { it.visibility == View.VISIBLE } }
        shot(games, "40-harem-games")
        games.binding.gamePillowTalk.performClick()
        val unlock = waitFor { shown<GlobalUnlockDialog>() }
        shot(games, unlock, "41-games-pillow-talk-unlock")
        // Watching an ad on the unlock dialog opens the pillow talk. The greeting is awaited until
        // it starts with 夜深了 and ends with 。, so that the shot shows the whole line.
        unlock.findViewById<View>(R.id.lookAds).performClick()
        waitFor { games.binding.tvGreeting.text.takeIf { it.startsWith("夜深了") && it.endsWith("。") } }
        shot(games, "42-games-pillow-talk")
        games.binding.gameColdPalace.performClick()
        val confirm = waitFor { shown<TipDialog3>() }
        shot(games, confirm, "43-games-cold-palace")
        // Cancelling leaves the cold palace action undone, and the games screen stays on top for
        // the next tap.
        confirm.tap("取消")
        games.binding.gameBath.performClick()
        unlockDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val bath = follow(games) as HaremLotusActivity
        waitFor { bath.binding.tvHint.takeIf { it.visibility == View.VISIBLE } }
        shot(bath, "44-bath-fog")
        // The strokes cover the whole fog view, which is then awaited until it is GONE.
        wipe(bath.binding.fogView)
        waitFor { bath.binding.fogView.takeIf { it.visibility == View.GONE } }
        shot(bath, "45-bath-revealed")
        games.binding.gameRps.performClick()
        val rps = follow(games) as GameRpsActivity
        // The opening line is complete once it ends with ！, and only then is rock played.
        waitFor { rps.binding.tvDialog.text.takeIf { it.endsWith("！") } }
        rps.binding.rock.performClick()
        // The reply counts as done only when it contains 出了 and typewriterRunnable has been
        // cleared to null.
        waitFor { rps.binding.tvDialog.text.takeIf { it.contains("出了") && rps.typewriterRunnable == null } }
        shot(rps, "46-rps")
    }

    @Test
    fun sleepItsUnlockAndTheCoinShop() {
        val games = games()
        // Palace slot 0 of this user is set to role 101, so the sleep list holds exactly one item.
        synchronized(server.state) { server.state.harem.palacesOf(user)[0] = 101 }
        games.binding.gameSleep.performClick()
        val sleep = follow(games) as SleepActivity
        val list = sleep.binding.recyclerView
        waitFor { list.adapter?.itemCount?.takeIf { it == 1 } }
        shot(sleep, "47-sleep")
        // A short run before the click gives row 0 a view holder, which the !! below requires.
        run(100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val ask = waitFor { shown<TipDialog2>() }
        shot(sleep, ask, "48-sleep-unlock")
        // The dialog's button is clicked twice, 500 ms apart, and only then does the story dialog
        // show.
        ask.findViewById<View>(R.id.button).performClick()
        run(500)
        ask.findViewById<View>(R.id.button).performClick()
        val story = waitFor { shown<SleepDialog>() }
        shot(sleep, story, "49-sleep-story")
        story.findViewById<View>(R.id.playVoice).performClick()
        // Playing the voice without enough coins shows the shortfall dialog, and 去充值 on it opens
        // the shop with its two packages.
        val short = waitFor { shown<InsufficientAmountDialog>() }
        shot(sleep, short, "50-sleep-coin-short")
        short.tap("去充值")
        val shop = waitFor { shown<PurchaseCurrencyDialog>() }
        val packages = shop.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { packages.adapter?.itemCount?.takeIf { it == 2 } }
        shot(sleep, shop, "51-purchase-coins")
        run(100)
        packages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.price).performClick()
        // The first package's price opens the pay activity. Because server.state.chat.payNext is
        // not set here, confirming ends with the 支付未完成 toast.
        val pay = follow(sleep) as VipPayActivity
        waitFor { find(pay.window.decorView, "确认支付") }.performClick()
        waitFor { toast()?.takeIf { it == "支付未完成" } }
        shot(pay, "52-pay-unpaid")
    }
}
