/*
 * Works through the mine tab's screens as a user would: the header and my-roles list, nickname and
 * avatar edits, chat records, invite binding, role creation, every entry row, VIP and coin
 * payments, the coin ledger, the backpack, moments, paging and tasks. openMine takes an optional
 * block that seeds the server before the tab loads, and it hands back the main activity together
 * with its mine fragment. A payment ends unpaid until chat.payNext is set, so the payment tests
 * first see the unpaid toast and then a success. The server's user, mine and chat records are read
 * directly to check what reached the server.
 */
package com.melrano.count

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melrano.count.app.ui.activity.square.CreateRoleActivity
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemMineRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.douyinapi.DYPayEntryActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.*
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.PostUpdateActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CheckInDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InviteDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PaymentMethodDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog2
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.message.MessageFragment
import com.melrano.count.w452704340b334e029280e38042cab185.wxapi.DouyinPayResultHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The mine tab's jobs, one a test, as a user does them. */
class MineJobsTest : MineTestBase() {

    @Test
    fun headerBalanceBannerAndMyRoles() {
        // The block runs before the tab loads, so the header and the list show this expiry, these
        // coins and role 101 in my-roles.
        val (main, mine) = openMine {
            user.vipExpire = "2030-05-01 10:00:00"
            user.coins = 42
            server.state.home.myRoles[user.id] = mutableListOf(server.state.chat.roles.getValue(101))
        }
        val b = mine.binding
        waitFor { b.currencyCoin.text.takeIf { it == "42" } }
        assertEquals("UID：${user.id}", b.userId.text.toString())
        // Only the date part of the expiry is shown.
        assertEquals("会员到期：2030-05-01", b.vipTime.text.toString())
        waitFor { b.bannerCard.takeIf { it.visibility == View.VISIBLE } }
        val row = waitFor { b.recyclerView.getChildAt(0) }
        assertEquals("苏晴", ItemMineRoleBinding.bind(row).name.text.toString())
        row.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(MainChatActivity::class.java.name, next.component!!.className)
        // Opening a role passes its id as the aiAdConfigId string extra.
        assertEquals("101", next.getStringExtra("aiAdConfigId"))
    }

    @Test
    fun editNicknameRefusesEmptyThenSaves() {
        val (_, mine) = openMine()
        mine.binding.changeName.performClick()
        val dialog = dialog<ChangeAppellationDialog>()
        dialog.findViewById<View>(R.id.sure).performClick()
        // The first nickname edit is free, but it still refuses an empty name.
        assertEquals("请输入昵称", toast())
        dialog.findViewById<android.widget.EditText>(R.id.nickname).setText("小星")
        dialog.findViewById<View>(R.id.sure).performClick()
        waitFor { mine.binding.name.text.takeIf { it == "小星" } }
        assertEquals("小星", user.nickname)
        // The second edit is no longer free: it passes the unlock (here by coins, which are short).
        mine.requestProfileEdit("NICKNAME", "大星")
        val unlock = dialog<AlertDialog>()
        assertTrue(unlock.isShowing)
        // Nothing is saved while the unlock dialog is open.
        assertEquals("小星", user.nickname)
    }

    @Test
    fun avatarPickedUploadedAndShown() {
        val (main, mine) = openMine()
        mine.binding.headImg.performClick()
        // pickPicture answers the picker and yields the picture's bytes. Those bytes must reach
        // the server unchanged, stored under the part of the avatar URL after static/.
        val picture = pickPicture(main)
        val url = waitFor { user.avatarUrl }
        assertArrayEquals(picture, server.state.mine.uploads.getValue(url.substringAfter("static/")))
        val shown = waitFor { mine.binding.headImg.drawable as? BitmapDrawable }.bitmap
        // The shown bitmap's centre pixel must be opaque 0x3366CC, the colour checked against the
        // picked picture.
        assertEquals(0xFF3366CC.toInt(), shown.getPixel(shown.width / 2, shown.height / 2))
    }

    @Test
    fun chatRecordListsTheChatsAndOpensOne() {
        val (main, mine) = openMine()
        // One message to each of two roles gives two chat records. In the list, position 1 holds
        // role 101.
        listOf("101", "102").forEach { openChat(it).send("你好") }
        waitFor { chat.records.takeIf { it.size == 2 } }
        mine.binding.messageLayout.performClick()
        val record = follow(main) as ChatRecordActivity
        val list = record.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().single().binding.recyclerView
        waitFor { list.adapter!!.itemCount.takeIf { it == 2 } }
        // Lets the list lay out, so that a view holder exists at position 1.
        run(300)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(record).nextStartedActivity
        assertEquals(MainChatActivity::class.java.name, opened.component!!.className)
        assertEquals("101", opened.getStringExtra("aiAdConfigId"))
    }

    @Test
    fun bindInviteCode() {
        lateinit var inviter: standin.User
        // The inviter is created before the tab loads, and its code is the one the user binds.
        val (_, mine) = openMine { inviter = synchronized(server.state) { server.state.createUser("inviter-device") } }
        assertTrue(mine.binding.inviteCodeLayout.visibility == View.VISIBLE)
        mine.binding.inviteCode.setText(inviter.inviteCode)
        mine.binding.inviteSubmit.performClick()
        // Once a code is bound the invite box is hidden, and the server records who invited the
        // user.
        waitFor { mine.binding.inviteCodeLayout.takeIf { it.visibility == View.GONE } }
        assertEquals(inviter.id, user.invitedBy)
    }

    @Test
    fun createRoleVipGoesOnOthersWatchAds() {
        val (main, mine) = openMine()
        mine.binding.creatorLayout.performClick()
        // For a non-member, the tip's button plays a rewarded ad. A second click, a second later,
        // goes on to CreateRoleActivity and marks custom roles as unlocked.
        val tip = dialog<TipDialog2>()
        tip.findViewById<View>(R.id.button).performClick()
        run(1000)
        tip.findViewById<View>(R.id.button).performClick()
        waitFor { shadowOf(main).nextStartedActivity }.let { assertEquals(CreateRoleActivity::class.java.name, it.component!!.className) }
        assertTrue(user.customRoleUnlocked)
        // A member goes straight on.
        user.customRoleUnlocked = false
        user.vip = true
        // Reloads the user info so that App.isVIP turns true before the next click.
        mine.viewModel.findUserInfo()
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.isVIP().takeIf { it } }
        mine.binding.creatorLayout.performClick()
        assertEquals(CreateRoleActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachEntryOpensItsScreen() {
        val (main, mine) = openMine()
        val b = mine.binding
        // Each entry row starts its own activity. mineRole instead switches to the create tab, as
        // checked after the loop.
        listOf(
            b.setting to SettingActivity::class.java, b.vipLayout to VipNewActivity::class.java,
            b.messageLayout to ChatRecordActivity::class.java, b.goCurrency to CurrencyActivity::class.java,
            b.mineTask to TaskActivity::class.java, b.mineInvite to InviteActivity::class.java,
            b.mineTeach to VideoActivity::class.java, b.mineBackpack to BackpackActivity::class.java,
            b.minePost to PostActivity::class.java, b.mineOrder to OrderListActivity::class.java,
            b.mineFeedback to FeedbackActivity::class.java, b.currencyDetail to CurrencyDetailsActivity::class.java,
        ).forEach { (view, cls) ->
            view.performClick()
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        b.mineRole.performClick()
        assertEquals(MainActivity.TAB_CREATE, main.currentTab)
    }

    @Test
    fun vipPageListsPackagesAndPayingEndsUnpaid() {
        signIn()
        val vip = launch(VipNewActivity::class.java)
        // Waits until two packages are listed; the extra 500 ms lets pending work run before
        // paying.
        waitFor { vip.binding.packages.childCount.takeIf { it == 2 } }
        run(500)
        vip.binding.pay.performClick()
        val pay = dialog<PaymentMethodDialog>()
        // The channel that is preselected is checked by its string id.
        assertEquals("wechat", pay.getSelectedPayChannel())
        pay.findViewById<View>(R.id.button).performClick()
        waitFor { toast()?.takeIf { it == "支付未完成" } }
        assertFalse(user.vip)
        // An order is stored even when the payment ends unpaid.
        assertFalse(mine.orders.single().paid)
    }

    @Test
    fun aDouyinResultAsksForTheOrderState() {
        signIn()
        val vip = launch(VipNewActivity::class.java)
        waitFor { vip.binding.packages.childCount.takeIf { it == 2 } }
        run(500)
        vip.binding.pay.performClick()
        dialog<PaymentMethodDialog>().findViewById<View>(R.id.button).performClick()
        waitFor { toast()?.takeIf { it == "支付未完成" } }
        fun douyin(result: String) = launch(DYPayEntryActivity::class.java,
            Intent(app, DYPayEntryActivity::class.java).setData(Uri.parse("dypay://result?result=$result")))
        // A cancel result makes the page ask the server for the order state again, for two queries
        // in all. VIP stays off and the result holder stays empty.
        douyin("cancel")
        waitFor { server.hits("content/member/queryPaymentResult").takeIf { it == 2 } }
        assertFalse(user.vip)
        assertNull(DouyinPayResultHolder.result.value)
        // The next payment succeeds, so the success callback's query finds the order paid and VIP
        // turns on.
        chat.payNext = true
        douyin("success")
        waitFor { toast()?.takeIf { it == "开通成功" } }
        assertTrue(com.melrano.count.w452704340b334e029280e38042cab185.App.isVIP())
        assertTrue(mine.orders.single().paid)
    }

    @Test
    fun theLedgerListsCoinsBoughtAndSpent() {
        signIn()
        val currency = launch(CurrencyActivity::class.java)
        waitFor { currency.binding.recyclerView.getChildAt(1) }
        // The first coin package's price opens VipPayActivity tagged with the V5_COIN purchase
        // source.
        currency.binding.recyclerView.getChildAt(0).findViewById<View>(R.id.price).performClick()
        val pay = follow(currency) as VipPayActivity
        assertEquals("V5_COIN", pay.intent.getStringExtra("purchaseSource"))
        findText(pay.window.decorView, "确认支付")!!.performClick()
        waitFor { toast()?.takeIf { it == "支付未完成" } }
        // An unpaid result keeps the pay page open for another try.
        assertFalse(pay.isFinishing)
        chat.payNext = true
        findText(pay.window.decorView, "确认支付")!!.performClick()
        waitFor { pay.isFinishing.takeIf { it } }
        val pack = launch(BackpackActivity::class.java)
        waitFor { pack.binding.recyclerView.getChildAt(2) }
        // Backpack row 0 costs 30 coins and is bought with the 60 just bought, so the ledger ends
        // with one +60 line and one -30 line.
        pack.binding.recyclerView.getChildAt(0).performClick()
        pack.binding.btnEquip.performClick()
        waitFor { toast()?.takeIf { it == "购买成功" } }
        val details = launch(CurrencyDetailsActivity::class.java)
        waitFor { details.binding.recyclerView.adapter!!.itemCount.takeIf { it == 2 } }
        val lines = allText(details.binding.recyclerView)
        // Each expected text may appear anywhere in the list, and all the lines are given as the
        // failure message.
        listOf("购买心动币", "+60", "购买装扮：玫瑰", "-30").forEach { assertTrue(lines, it in lines) }
    }

    @Test
    fun aMomentIsPostedWithAPicture() {
        signIn()
        val post = launch(PostActivity::class.java)
        waitFor { post.binding.rule.text.takeIf { it.isNotEmpty() } }
        post.binding.btnPost.performClick()
        val update = follow(post) as PostUpdateActivity
        update.binding.btnImage.performClick()
        val picture = pickPicture(update)
        waitFor { update.binding.imageState.text.takeIf { it == "图片已上传" } }
        update.binding.content.setText("今天的晚霞")
        update.binding.btnPublish.performClick()
        // Publishing asks for confirmation in an AlertDialog before it sends.
        dialog<AlertDialog>().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { update.isFinishing.takeIf { it } }
        // The picture URL of the single stored moment must serve exactly the bytes that were
        // picked.
        assertArrayEquals(picture, java.net.URL(mine.moments.single().second).readBytes())
    }

    @Test
    fun currencyDetailsAndOrdersArePagedWithEmptyView() {
        signIn()
        // Adds 25 flows under the lock, with amounts 1 to 25. Paging then gives a first page of 20
        // and a second page of 5.
        synchronized(server.state) { repeat(25) { mine.flows += standin.CoinFlow(mine.newId(), user.id, it + 1, "签到") } }
        val details = launch(CurrencyDetailsActivity::class.java)
        waitFor { details.binding.recyclerView.adapter!!.itemCount.takeIf { it == 20 } }
        details.binding.refreshLayout.autoLoadMore()
        waitFor { details.binding.recyclerView.adapter!!.itemCount.takeIf { it == 25 } }
        val orders = launch(OrderListActivity::class.java)
        // This user has no orders, so the order list shows its empty view.
        waitFor { orders.binding.emptyLayout.takeIf { it.visibility == View.VISIBLE } }
    }

    @Test
    fun backpackEquipsAFreeFrameAndSendsAShortBuyToRecharge() {
        signIn()
        val pack = launch(BackpackActivity::class.java)
        waitFor { pack.binding.recyclerView.getChildAt(2) }
        // Row 1 is a free frame, so the button offers to equip it, and equipping records
        // FRAME_STAR.
        pack.binding.recyclerView.getChildAt(1).performClick()
        assertEquals("装扮", pack.binding.tvEquip.text.toString())
        pack.binding.btnEquip.performClick()
        waitFor { mine.equippedFrame[user.id] }
        assertEquals("FRAME_STAR", mine.equippedFrame[user.id])
        pack.binding.recyclerView.getChildAt(0).performClick()
        assertEquals("购买", pack.binding.tvEquip.text.toString())
        // Row 0 costs 30 coins and the user has 0, so buying opens the short-of-coins dialog,
        // which names both numbers.
        pack.binding.btnEquip.performClick()
        val short = dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CosmeticCoinShortDialog>()
        assertTrue(findText(short.window!!.decorView, "当前心动币：0，还差 30 心动币") != null)
    }

    @Test
    fun tasksSignInReferralAndInviteCard() {
        signIn()
        val task = launch(TaskActivity::class.java)
        waitFor { task.binding.signState.text.takeIf { it.isNotEmpty() } }
        task.binding.btnSign.performClick()
        // The check-in dialog's own button does the signing.
        dialog<CheckInDialog>().findViewById<View>(R.id.btn_sign).performClick()
        waitFor { mine.signDays[user.id]?.takeIf { it.isNotEmpty() } }
        task.binding.btnReferral.performClick()
        waitFor { mine.referralAds[user.id]?.takeIf { it.isNotEmpty() } }
        // Signing in and watching the referral ad together bring the balance to 15.
        waitFor { user.coins.takeIf { it == 15 } }
        val invite = launch(InviteActivity::class.java)
        waitFor { invite.binding.inviteCode.text.takeIf { it == user.inviteCode } }
        invite.binding.btnInvite.performClick()
        val card = dialog<InviteDialog>()
        card.findViewById<View>(R.id.btnCopy).performClick()
        val clip = app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        // The copied invite text ends with the invite path followed by the user's code.
        assertTrue(clip.getItemAt(0).text.toString().endsWith("invite/${user.inviteCode}"))
    }

    /**
     * A local shortcut to Robolectric's shadowOf for activities, so the tests can call it without
     * importing it.
     */
    private fun shadowOf(a: Activity) = org.robolectric.Shadows.shadowOf(a)
}
