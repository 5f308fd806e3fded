/*
 * Acts out the chat as a user would, in three groups. ChatJobsTest opens a chat, sends a message
 * and checks that a blank one is not sent. ChatUnlockJobsTest meets the server's limits: used-up
 * free messages, a VIP-only role, a coin-charged mode, a locked gift, intimacy and a members-only
 * mode. ChatScreensJobsTest follows the chat to its transfer, settings, picture, bubble and
 * persona screens. Each test sets its case up in the server's chat or user state, acts through
 * views and dialogs, and checks both the screen's text and what the server stored.
 */
package com.melrano.count

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The chat's jobs as a user does them, through MainChatActivity and ChatViewModel. */
class ChatJobsTest : ChatTestBase() {

    @Test
    fun openChatShowsDetailsAndHistory() {
        // signIn has to come first because user reads server.state.users.first(), which throws
        // while no user exists; openChat would sign in on its own, but too late for this record.
        signIn()
        // The record is stored under this user's id and role 101, so the chat's history load
        // returns it.
        chat.records += standin.ChatRecord(1, user.id, 101, 1, "早", "苏晴：早呀")
        val activity = openChat()
        waitFor { activity.listText().takeIf { "苏晴：早呀" in it } }
        // The list also carries other text the server holds for the role, not just the history.
        assertTrue(activity.listText().contains("温柔的邻家女孩"))
        assertEquals("苏晴", activity.binding.name.text.toString())
        // A width above zero shows the name was laid out, not only set.
        assertTrue("the header shows the name", activity.binding.name.width > 0)
    }

    @Test
    fun sendMessageShowsTheReply() {
        val activity = openChat()
        activity.send("你好")
        // The reply quotes the sent text, so finding it shows that this message's request got its
        // answer back.
        waitFor { activity.listText().takeIf { "你说「你好」" in it } }
        // Exactly one record was stored on the server for the one message sent.
        assertEquals(1, chat.records.size)
        assertEquals("", activity.binding.messageInput.text.toString())
    }

    @Test
    fun emptyMessageIsNotSent() {
        val activity = openChat()
        // A message of spaces only counts as empty.
        activity.send("   ")
        run(500)
        // No completion request reached the server, so the message was held back by the app
        // itself.
        assertEquals(0, server.hits("content/singleChat/completions"))
    }
}

/**
 * Each test here changes the server after the chat is open, so opening goes as usual and only the
 * next action meets the limit.
 */
class ChatUnlockJobsTest : ChatTestBase() {

    @Test
    fun usedUpMessagesAreUnlockedByAnAd() {
        val activity = openChat()
        // With no free messages left, the next send is refused and the unlock dialog opens.
        chat.freeMessagesPerDay = 0
        activity.send("在吗")
        val unlock = dialog<com.melrano.count.app.ui.dialog.home.UnlockDialog>()
        // The sent message is taken back out of the list while the dialog is shown.
        assertTrue("the pending message is rolled back", "在吗" !in activity.listText())
        unlock.click("看视频继续聊")
        // The server records extra messages for this user and role pair once the ad is watched.
        waitFor { chat.extraMessages[user.id to 101] }
        // The same text sent again now gets a reply.
        activity.send("在吗")
        waitFor { activity.listText().takeIf { "你说「在吗」" in it } }
    }

    @Test
    fun aVipRoleOffersTheVipPage() {
        val activity = openChat()
        chat.roles.getValue(101).vipOnly = true
        activity.send("你好")
        dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VipTipDialog>().click("开通会员")
        assertTrue(follow(activity) is com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity)
    }

    @Test
    fun coinsAreBoughtThroughTheUnpaidBillingStandIn() {
        val activity = openChat()
        // Chat mode 3 makes this role's messages cost coins, which the user has none of.
        chat.chatModes[user.id to 101] = 3
        activity.send("你好")
        dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog>().click("去充值")
        val purchase = dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog>()
        val grid = purchase.findViewById<androidx.recyclerview.widget.RecyclerView>(com.melrano.count.w452704340b334e029280e38042cab185.R.id.recyclerView)
        // The grid must show its two offers before the click, since the click looks for an item's
        // text.
        waitFor { grid.adapter?.itemCount?.takeIf { it == 2 } }
        purchase.click("¥6")
        val pay = follow(activity) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipPayActivity
        // The pay page is told that the purchase is for coins.
        assertEquals("V5_COIN", pay.intent.getStringExtra("purchaseSource"))
        findText(pay.window.decorView, "确认支付")!!.performClick()
        waitFor { server.hits("v5/pay/order").takeIf { it == 1 } }
        run(300)
        // The first order goes unpaid, so the page stays open and no coins are added.
        assertTrue("unpaid: no RESULT_OK", !pay.isFinishing)
        assertEquals(0, user.coins)
        // payNext lets the next order go through as paid.
        chat.payNext = true
        findText(pay.window.decorView, "确认支付")!!.performClick()
        waitFor { pay.isFinishing.takeIf { it } }
        // The paid order adds 60 coins, starting from 0.
        assertEquals(60, user.coins)
    }

    @Test
    fun aLockedGiftIsUnlockedByAnAdAndThenPlays() {
        val activity = openChat()
        activity.binding.ivGift.performClick()
        val gifts = dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatGiftDialog>()
        // findText gives null until the gift list has loaded, so waitFor keeps polling and then
        // clicks the gift it found.
        waitFor { findText(gifts.window!!.decorView, "钻戒") }.performClick()
        val flow = dialog<androidx.appcompat.app.AlertDialog>()
        // The positive button is the ad option of the unlock offer.
        flow.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The server records a GIFT unlock once the ad is done.
        waitFor { chat.unlocked.firstOrNull { it.second == "GIFT" } }
        // The gift's label loses its lock mark once the list refreshes after the unlock.
        waitFor { findText(gifts.window!!.decorView, "钻戒")?.let { (it as android.widget.TextView).text.takeIf { t -> "🔒" !in t } } }
        findText(gifts.window!!.decorView, "钻戒")!!.performClick()
        // The unlocked gift now plays when tapped.
        dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.GiftPlayDialog>()
    }

    @Test
    fun intimacyGoesUpByAnAd() {
        val activity = openChat()
        activity.binding.lookAds.performClick()
        // One ad raises intimacy for this user and role pair to at least 5.
        waitFor { chat.intimacy[user.id to 101]?.takeIf { it >= 5 } }
        // The header shows the new value once it has reloaded.
        waitFor { activity.binding.intimacyTv.text.takeIf { it.endsWith("5") } }
    }

    @Test
    fun chatModeForMembersLeadsNonMembersToTheVipGuide() {
        val activity = openChat()
        activity.binding.changeModel2.performClick()
        // Picking the members-only mode as a non-member leads to the prompt, whose button opens
        // the VIP page.
        dialog<com.melrano.count.app.ui.dialog.chat.VestChatModeDialog>().click("沉浸模式")
        dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VestPromptDialog>().click("开通会员解锁")
        assertTrue(follow(activity) is com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity)
    }
}

/**
 * These tests follow the chat to the screens it opens and check what each brings back.
 */
class ChatScreensJobsTest : ChatTestBase() {

    @Test
    fun aTransferComesBackAndItsMessageAppears() {
        val activity = openChat()
        // The user is given 100 coins to pay the transfer from.
        user.coins = 100
        activity.binding.transferBottom.performClick()
        val transfer = follow(activity) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.TransferActivity
        // The amount and note fields are the root's direct EditText children, in layout order: the
        // first is the amount and the second the note.
        val inputs = (0 until transfer.binding.root.childCount).map { transfer.binding.root.getChildAt(it) }
            .filterIsInstance<android.widget.EditText>()
        inputs[0].setText("30")
        inputs[1].setText("买奶茶")
        findText(transfer.window.decorView, "转账")!!.let { v -> if (v is android.widget.Button) v else null }
        (0 until transfer.binding.root.childCount).map { transfer.binding.root.getChildAt(it) }
            .filterIsInstance<android.widget.Button>().single().performClick()
        val result = org.robolectric.Shadows.shadowOf(transfer)
        assertEquals(android.app.Activity.RESULT_OK, result.resultCode)
        // Robolectric does not hand a result back on its own, so the transfer's code and intent
        // are given to the chat for the intent it started for a result.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(
            org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult.intent, result.resultCode, result.resultIntent
        )
        // The amount shows as 30.0 next to the note in the chat's list.
        waitFor { activity.listText().takeIf { "转账 30.0 买奶茶" in it } }
        // The transfer is also stored on the server as a record of message type 2.
        waitFor { chat.records.firstOrNull { it.messageType == 2 } }
        // 100 coins less the 30 transferred leaves 70.
        assertEquals(70, user.coins)
        assertTrue("the merged launcher also refreshed the role", server.hits("content/aiAdConfig/get") >= 2 && server.hits("user/assets/get") == 1)
        // The role's answer to the transfer shows up later in the list.
        waitFor { activity.listText().takeIf { "收到你的转账" in it } }
    }

    @Test
    fun clearedMemoryComesBackFromTheSettings() {
        signIn()
        chat.records += standin.ChatRecord(1, user.id, 101, 1, "早", "苏晴：早呀")
        val activity = openChat()
        waitFor { activity.listText().takeIf { "苏晴：早呀" in it } }
        activity.binding.ivChatSetting.performClick()
        val settings = follow(activity) as com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.ChatSettingActivity
        findText(settings.window.decorView, "清除记忆")!!.performClick()
        // The server's records are empty once memory is cleared.
        waitFor { chat.records.isEmpty().takeIf { it } }
        run(300)
        // The settings screen is finished here so that its result, whatever it set, can be read
        // and handed back to the chat.
        settings.finish()
        val result = org.robolectric.Shadows.shadowOf(settings)
        org.robolectric.Shadows.shadowOf(activity).receiveResult(
            org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult.intent, result.resultCode, result.resultIntent
        )
        run(300)
        // The cleared history is gone from the chat after the return.
        assertTrue("苏晴：早呀" !in activity.listText())
        assertTrue("settings reloaded for the returned role", server.hits("content/chatSettings/get") >= 2)
    }

    @Test
    fun aPictureIsMadeFromAnAnswerAndShown() {
        val activity = openChat()
        activity.send("画一张")
        waitFor { activity.listText().takeIf { "你说「画一张」" in it } }
        // The action appears on the role's answer only once that answer is in the list.
        findText(activity.binding.recyclerView, "生成图片")!!.performClick()
        // Confirming the dialog starts the picture request.
        dialog<androidx.appcompat.app.AlertDialog>().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatPictureDialog>()
        // The picture's link is stored on the one record, and it ends in .png.
        assertTrue(chat.records.single().imageUrl!!.endsWith(".png"))
    }

    @Test
    fun aBubbleIsPickedAndPutOn() {
        signIn()
        // The screen is launched directly, not from a chat, with the role id as its extra.
        val page = launch(
            com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.ChatBubbleSettingActivity::class.java,
            android.content.Intent().putExtra("aiAdConfigId", "101")
        )
        // Three bubbles load into the list for this role.
        waitFor { (page.binding.rvBubble.adapter?.itemCount ?: 0).takeIf { it == 3 } }
        run(200)
        findText(page.binding.rvBubble, "星光")!!.performClick()
        // The bubble picked is free, so the price line says so.
        assertEquals("免费", page.binding.tvBottomPrice.text.toString())
        page.binding.btnDress.performClick()
        // The scope picked applies the bubble to all roles.
        dialog<com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.BubbleScopeDialog>().click("全部角色")
        waitFor { chat.equippedBubble[user.id] }
        // The server stores the bubble's id against this user.
        assertEquals("BUBBLE_STAR", chat.equippedBubble[user.id])
    }

    @Test
    fun aPersonaIsEditedAndSaved() {
        signIn()
        val page = launch(
            com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.PersonaSettingActivity::class.java,
            android.content.Intent().putExtra("aiAdConfigId", "101")
        )
        // With no persona saved yet, the screen opens in create mode.
        assertEquals("新建人设", page.binding.title.text.toString())
        page.binding.btnSave.performClick()
        run(100)
        // An empty description is refused with a toast and nothing is saved.
        assertEquals("请填写人设描述", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        page.binding.etDescription.setText("爱看书的学生")
        page.binding.btnSave.performClick()
        waitFor { page.isFinishing.takeIf { it } }
        // The persona is stored under the (user id, 101L) pair, with a Long role id, as the
        // description and an empty second value.
        assertEquals("爱看书的学生" to "", chat.personas[user.id to 101L])
    }
}
