package com.melrano.count

import android.view.View
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.*
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.PostUpdateActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ActivityRuleDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CheckInDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CosmeticCoinShortDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InviteDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PaymentMethodDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog2
import org.junit.Test

/**
 * The start, on the mine tab: the profile header and each screen it opens (VIP and its payment
 * methods, coins and their payment, the ledger, orders, backpack, tasks, invite card, seed plan,
 * moment post, lucky wheel), with their dialogs. Screenshots go to target/screens/.
 */
class StartAppMine : MineTestBase() {
    @Test
    fun mineTabAndWhatItOpens() {
        val (main, mine) = openMine {
            user.vipExpire = "2030-05-01 10:00:00"
            user.coins = 20
            server.state.home.myRoles[user.id] = mutableListOf(server.state.chat.roles.getValue(101), server.state.chat.roles.getValue(102))
            synchronized(server.state) { repeat(3) { server.state.mine.flows += standin.CoinFlow(server.state.mine.newId(), user.id, 10, "每日签到") } }
        }
        waitFor { mine.binding.recyclerView.getChildAt(1) }
        shot(main, "60-mine")
        mine.binding.creatorLayout.performClick()
        shot(dialog<TipDialog2>(), "61-mine-create-role-ads")
        dialog<TipDialog2>().dismiss()

        val vip = launch(VipNewActivity::class.java)
        waitFor { vip.binding.packages.childCount.takeIf { it == 2 } }
        run(500)
        shot(vip, "62-vip")
        vip.binding.pay.performClick()
        shot(dialog<PaymentMethodDialog>(), "63-vip-payment-methods")
        dialog<PaymentMethodDialog>().findViewById<View>(R.id.button).performClick()
        waitFor { toast()?.takeIf { it == "支付未完成" } }

        val currency = launch(CurrencyActivity::class.java)
        waitFor { currency.binding.recyclerView.getChildAt(1) }
        shot(currency, "64-currency")
        currency.binding.recyclerView.getChildAt(0).findViewById<View>(R.id.price).performClick()
        shot(follow(currency), "65-currency-pay")

        val details = launch(CurrencyDetailsActivity::class.java)
        waitFor { details.binding.recyclerView.getChildAt(2) }
        shot(details, "66-currency-details")
        val orders = launch(OrderListActivity::class.java)
        waitFor { orders.binding.recyclerView.getChildAt(0) }
        shot(orders, "67-orders")

        val pack = launch(BackpackActivity::class.java)
        waitFor { pack.binding.recyclerView.getChildAt(2) }
        pack.binding.recyclerView.getChildAt(0).performClick()
        shot(pack, "68-backpack")
        pack.binding.btnEquip.performClick()
        shot(dialog<CosmeticCoinShortDialog>(), "69-backpack-coin-short")

        val task = launch(TaskActivity::class.java)
        waitFor { task.binding.signState.text.takeIf { it.isNotEmpty() } }
        shot(task, "70-task")
        task.binding.btnSign.performClick()
        shot(dialog<CheckInDialog>(), "71-task-check-in")
        dialog<CheckInDialog>().findViewById<View>(R.id.btn_sign).performClick()
        waitFor { server.state.mine.signDays[user.id]?.takeIf { it.isNotEmpty() } }

        val invite = launch(InviteActivity::class.java)
        waitFor { invite.binding.inviteCode.text.takeIf { it.isNotEmpty() } }
        shot(invite, "72-invite")
        invite.binding.btnInvite.performClick()
        shot(dialog<InviteDialog>(), "73-invite-card")

        val post = launch(PostActivity::class.java)
        waitFor { post.binding.rule.text.takeIf { it.isNotEmpty() } }
        shot(post, "74-post")
        post.binding.btnPost.performClick()
        shot(follow(post) as PostUpdateActivity, "75-post-update")

        val wheel = launch(LuckyWheelActivity::class.java)
        findText(wheel.window.decorView, "活动规则")!!.performClick()
        shot(dialog<ActivityRuleDialog>(), "76-lucky-wheel-rules")
    }
}
