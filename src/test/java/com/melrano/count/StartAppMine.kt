/*
 * One run across the mine tab and the screens it offers, most of them launched directly.
 * openMine's block sets the user's VIP expiry and two owned roles, 101 and 102, before the tab
 * opens. The backpack is launched before the coin purchase and kept: equipping first shows the
 * coin-short dialog, then, after a coin payment marked paid through server.state.chat.payNext, the
 * same activity's equip button succeeds.
 */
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
            server.state.home.myRoles[user.id] = mutableListOf(server.state.chat.roles.getValue(101), server.state.chat.roles.getValue(102))
        }
        // A second child in the list means the header and at least one row have been laid out.
        waitFor { mine.binding.recyclerView.getChildAt(1) }
        shot(main, "60-mine")
        mine.binding.creatorLayout.performClick()
        shot(dialog<TipDialog2>(), "61-mine-create-role-ads")
        dialog<TipDialog2>().dismiss()

        val vip = launch(VipNewActivity::class.java)
        // The shot waits for exactly two packages, plus 500 ms more.
        waitFor { vip.binding.packages.childCount.takeIf { it == 2 } }
        run(500)
        shot(vip, "62-vip")
        vip.binding.pay.performClick()
        shot(dialog<PaymentMethodDialog>(), "63-vip-payment-methods")
        dialog<PaymentMethodDialog>().findViewById<View>(R.id.button).performClick()
        // With payNext not yet set, the payment method's button ends unpaid.
        waitFor { toast()?.takeIf { it == "支付未完成" } }

        // A frame the user cannot pay yet; then coins bought (the test marks the payment paid) and the frame bought.
        val pack = launch(BackpackActivity::class.java)
        waitFor { pack.binding.recyclerView.getChildAt(2) }
        // Item 0 is selected before equip, and the user cannot pay for it yet.
        pack.binding.recyclerView.getChildAt(0).performClick()
        shot(pack, "68-backpack")
        pack.binding.btnEquip.performClick()
        dialog<CosmeticCoinShortDialog>().also { shot(it, "69-backpack-coin-short") }.dismiss()

        val currency = launch(CurrencyActivity::class.java)
        waitFor { currency.binding.recyclerView.getChildAt(1) }
        shot(currency, "64-currency")
        currency.binding.recyclerView.getChildAt(0).findViewById<View>(R.id.price).performClick()
        val pay = follow(currency)
        shot(pay, "65-currency-pay")
        // Set just before confirming, so that this payment counts as paid and the pay screen
        // finishes.
        server.state.chat.payNext = true
        findText(pay.window.decorView, "确认支付")!!.performClick()
        waitFor { pay.isFinishing.takeIf { it } }
        // The backpack launched earlier is reused, and this time the purchase succeeds.
        pack.binding.btnEquip.performClick()
        waitFor { toast()?.takeIf { it == "购买成功" } }

        val details = launch(CurrencyDetailsActivity::class.java)
        waitFor { details.binding.recyclerView.getChildAt(1) }
        shot(details, "66-currency-details")
        val orders = launch(OrderListActivity::class.java)
        waitFor { orders.binding.recyclerView.getChildAt(0) }
        shot(orders, "67-orders")

        val task = launch(TaskActivity::class.java)
        waitFor { task.binding.signState.text.takeIf { it.isNotEmpty() } }
        shot(task, "70-task")
        task.binding.btnSign.performClick()
        shot(dialog<CheckInDialog>(), "71-task-check-in")
        dialog<CheckInDialog>().findViewById<View>(R.id.btn_sign).performClick()
        // Check-in is confirmed once the server holds at least one sign day for this user.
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
        val update = follow(post) as PostUpdateActivity
        shot(update, "75-post-update")
        update.binding.btnImage.performClick()
        // The picked picture is uploaded, and the state text 图片已上传 is awaited before the content
        // is typed.
        pickPicture(update)
        waitFor { update.binding.imageState.text.takeIf { it == "图片已上传" } }
        update.binding.content.setText("今天的晚霞")
        shot(update, "75b-post-update-picture")
        update.binding.btnPublish.performClick()
        // Publishing asks for confirmation first, and the post screen finishes once it is
        // accepted.
        dialog<androidx.appcompat.app.AlertDialog>().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { update.isFinishing.takeIf { it } }

        val wheel = launch(LuckyWheelActivity::class.java)
        // The 活动规则 text view opens the rule dialog.
        findText(wheel.window.decorView, "活动规则")!!.performClick()
        shot(dialog<ActivityRuleDialog>(), "76-lucky-wheel-rules")
    }
}
