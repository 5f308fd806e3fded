/*
 * Checks the mine tab and the screens it opens against rules that live in the signed-in user's
 * server state. Each test signs in, either directly or through openMine, because user, chat and
 * server state all belong to that session. It then shapes the user's fields, drives the screen
 * with clicks, and polls with waitFor until a view shows the expected text or count. The
 * assertions check both the views and what the server kept: coins, the vip flag and request hit
 * counts.
 */
package com.melrano.count

import android.view.View
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.CurrencyDetailsActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CoinShortRechargeFlow
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CosmeticCoinShortDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PaymentMethodDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** The rules the mine tab rests on: VIP expiry text, invite-bind visibility, coin shortfall, unpaid payments, paging end. */
class MineRulesTest : MineTestBase() {
    /**
     * Writes a time in the "yyyy-MM-dd HH:mm:ss" pattern the user's time fields take, so a test
     * can place expiry and creation relative to now.
     */
    private fun time(t: LocalDateTime) = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    @Test
    fun expiryFarAheadIsPermanentAndAnOldAccountHasNoInviteEntry() {
        // The fields are set inside openMine's setUp, which runs after the profile has loaded and
        // before the tab is clicked, so the tab first renders with these values.
        val (_, mine) = openMine {
            // An expiry sixty years ahead is shown as a permanent membership, per the text waited
            // for below.
            user.vipExpire = time(LocalDateTime.now().plusYears(60))
            // An account created 25 hours ago counts as old, so the invite-code row must stay
            // hidden.
            user.createTime = time(LocalDateTime.now().minusHours(25))
        }
        waitFor { mine.binding.vipTime.text.takeIf { it == "会员到期：永久会员" } }
        assertEquals(View.GONE, mine.binding.inviteCodeLayout.visibility)
    }

    @Test
    fun coinShortfallOpensOnlyWhenTheBalanceIsShort() {
        signIn()
        user.coins = 30
        val activity = launch(CurrencyDetailsActivity::class.java)
        var recharged = 0
        // A cost of 30 against a balance of 30 is not short, so the flow calls its callback at
        // once and no shortfall dialog is shown.
        CoinShortRechargeFlow(activity) { recharged++ }.show(30)
        waitFor { recharged.takeIf { it == 1 } }
        assertFalse(ShadowDialog.getShownDialogs().any { it is CosmeticCoinShortDialog })
        // A cost of 100 against 30 coins gives a shortfall of 100 − 30 = 70, which the dialog
        // shows; the callback is not called, so recharged stays at 1.
        CoinShortRechargeFlow(activity) { recharged++ }.show(100)
        val short = dialog<CosmeticCoinShortDialog>()
        assertTrue(findText(short.window!!.decorView, "当前心动币：30，还差 70 心动币") != null)
        assertEquals(1, recharged)
    }

    @Test
    fun onlyAPaidOrderTurnsVipOn() {
        signIn()
        val vip = launch(VipNewActivity::class.java)
        // Both package rows must be laid out before the pay button has something to buy, and
        // run(500) lets pending work settle.
        waitFor { vip.binding.packages.childCount.takeIf { it == 2 } }
        run(500)
        // The same two clicks, the pay button and then the payment dialog's button, are made
        // twice, so they sit in a local helper.
        fun pay() {
            vip.binding.pay.performClick()
            dialog<PaymentMethodDialog>().findViewById<View>(R.id.button).performClick()
        }
        pay()
        // The first order is not reported as paid, so the unfinished-payment toast shows and
        // neither vip nor coins change.
        waitFor { toast()?.takeIf { it == "支付未完成" } }
        assertFalse(user.vip)
        assertEquals(0, user.coins)
        // payNext makes the next order come back paid, so the second attempt turns vip on.
        chat.payNext = true
        pay()
        waitFor { toast()?.takeIf { it == "开通成功" } }
        assertTrue(user.vip)
    }

    @Test
    fun aShortPageEndsLoadMore() {
        signIn()
        // The list is changed under the lock on server.state because the server thread reads the
        // same state; the five flows form a page the screen treats as short.
        synchronized(server.state) { repeat(5) { mine.flows += standin.CoinFlow(mine.newId(), user.id, 1, "签到") } }
        val details = launch(CurrencyDetailsActivity::class.java)
        waitFor { details.binding.recyclerView.adapter!!.itemCount.takeIf { it == 5 } }
        // Hit count before loading more: if it is the same afterwards, no further page was
        // requested.
        val hits = server.hits("user/coin/flowPage")
        details.binding.refreshLayout.autoLoadMore()
        // Leaves time for a request to go out, so an unchanged count means none was sent.
        run(1500)
        assertEquals(hits, server.hits("user/coin/flowPage"))
        assertEquals(5, details.binding.recyclerView.adapter!!.itemCount)
    }
}
