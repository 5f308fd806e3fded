/*
 * Checks how the chat reacts to each refusal the server can give a sent message, and how a locked
 * gift is unlocked with coins or without ads for a VIP. refusal opens a chat, lets setUp change
 * the server before the send, waits for the one completion request and returns the newest dialog,
 * whose type each test then checks. unlockLockedGiftBy opens the gift list and taps the locked
 * gift, then optionally one button of the offer that opens.
 */
package com.melrano.count

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.VipTipDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatGiftDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the chat rests on: the server's refusal codes, coins, VIP and the unlocks. */
class ChatRulesTest : ChatTestBase() {

    /**
     * setUp runs after openChat, so the chat opens normally and only the send meets the refusal.
     */
    private fun refusal(setUp: () -> Unit): Any? {
        val activity = openChat()
        setUp()
        activity.send("你好")
        // Exactly one completion request has to reach the server before the check.
        waitFor { server.hits("content/singleChat/completions").takeIf { it == 1 } }
        run(500)
        assertFalse("the refused message is rolled back", "你好" in activity.listText())
        // This is null when no dialog was shown, and then the callers' is checks fail.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun code601OffersTheAdUnlock() = assertTrue(refusal { chat.freeMessagesPerDay = 0 } is UnlockDialog)

    @Test
    fun code602OnlyTellsTheSensitiveWord() {
        val activity = openChat()
        activity.send("违禁内容")
        // No dialog here: a toast naming the sensitive word is awaited, and the message is kept
        // out of the list.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { "敏感词" in it } }
        assertFalse("违禁内容" in activity.listText())
    }

    @Test
    fun code603OffersVip() = assertTrue(refusal { chat.roles.getValue(101).vipOnly = true } is VipTipDialog)

    @Test
    fun code607OffersTheVipVariantOfTheUnlock() {
        val dialog = refusal { chat.roles.getValue(101).lockCode = 607 }
        // The refusal opens the unlock dialog with type 1.
        assertEquals(1, (dialog as ChatUnlockDialog).type)
    }

    @Test
    fun code606ForANoRiskUserIsUnlockedByAnAd() {
        // The flag is set before the sign-in, so it applies to the user created then.
        server.state.newUserNoRisk = true
        val dialog = refusal { chat.roles.getValue(101).lockCode = 606 } as ChatUnlockDialog
        // A user without risk gets type 0, the ad variant of the dialog.
        assertEquals(0, dialog.type)
        dialog.click("看视频解锁")
        // Watching the ad adds one unlock record on the server.
        waitFor { server.hits("content/aiAdUnlockDetail/add").takeIf { it == 1 } }
        // A second chat opened after the unlock now sends normally.
        val activity = openChat()
        activity.send("你好")
        waitFor { activity.listText().takeIf { "你说「你好」" in it } }
    }

    @Test
    fun code609IsACoinShortfall() = assertTrue(refusal { chat.chatModes[user.id to 101] = 3 } is InsufficientAmountDialog)

    private fun unlockLockedGiftBy(button: Int) {
        val activity = openChat()
        activity.binding.ivGift.performClick()
        val gifts = dialog<ChatGiftDialog>()
        waitFor { findText(gifts.window!!.decorView, "钻戒") }.performClick()
        // A button of 0 only taps the gift and leaves the offer unanswered.
        if (button != 0) dialog<AlertDialog>().getButton(button).performClick()
        run(500)
    }

    @Test
    fun coinsShortOfTheUnlockLeaveItLocked() {
        // The neutral button is the coin option, and with no coins it is refused.
        unlockLockedGiftBy(DialogInterface.BUTTON_NEUTRAL)
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "心动币不足" } }
        assertTrue(chat.unlocked.isEmpty())

        // The user now has 20 coins.
        user.coins = 20
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.dismiss()
        // The gift list that is still open is the last shown dialog of its type.
        val gifts = ShadowDialog.getShownDialogs().filterIsInstance<ChatGiftDialog>().last()
        findText(gifts.window!!.decorView, "钻戒")!!.performClick()
        dialog<AlertDialog>().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFor { chat.unlocked.firstOrNull() }
        // The unlock took all 20 coins, from 20 down to 0.
        assertEquals(0, user.coins)
    }

    @Test
    fun aVipSkipsTheAdsOfAnUnlock() {
        // VIP is set before the sign-in, so the new user is a VIP.
        server.state.newUserVip = true
        unlockLockedGiftBy(0)
        // The unlock query is made once.
        waitFor { server.hits("v5/unlock/query").takeIf { it == 1 } }
        run(300)
        // No offer dialog opens and no ad is recorded, so the query alone unlocks the gift.
        assertFalse("no unlock offer", ShadowDialog.getShownDialogs().any { it is AlertDialog })
        assertTrue(server.state.adRecords.isEmpty())
    }
}
