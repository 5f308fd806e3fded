/*
 * Walks from the splash through onboarding into one role's chat, then through the chat's dialogs
 * and sub-screens. State from ChatTestBase, namely the free message count and the chat mode per
 * user and role, is changed between sends to steer which dialog the next send brings up. Every
 * screen or dialog reached is shot.
 */
package com.melrano.count

import android.content.Intent
import com.melrano.count.app.ui.dialog.chat.VestChatModeDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChatGiftDialog
import org.junit.Test

/**
 * The start, on to a role's chat: after the splash and onboarding a user opens a role's chat with
 * the extra the main screen's lists pass (aiAdConfigId), sends a message, and meets the chat's
 * dialogs and screens; each is shot into target/screens/. The README's start command runs this.
 */
class StartAppChat : ChatTestBase() {

    @Test
    fun userOpensARoleChatAndItsDialogs() {
        val guide = follow(launch(SplashActivity::class.java))
        // Main is launched only after login has filled App.userInfo.
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo }
        val main = launch(MainActivity::class.java)
        // aiAdConfigId 101 picks the role, and the same 101 forms the chat mode key further down.
        val chatScreen = launch(MainChatActivity::class.java, Intent(main, MainChatActivity::class.java).putExtra("aiAdConfigId", "101"))
        waitFor { chatScreen.binding.name.text.takeIf { it.isNotEmpty() } }
        shot(chatScreen, "20-chat")
        chatScreen.send("你好")
        waitFor { chatScreen.listText().takeIf { "你说「你好」" in it } }
        shot(chatScreen, "21-chat-reply")

        chatScreen.binding.ivGift.performClick()
        dialog<ChatGiftDialog>().also { shot(it, "22-chat-gifts") }.dismiss()
        chatScreen.binding.changeModel2.performClick()
        dialog<VestChatModeDialog>().also { shot(it, "23-chat-mode") }.dismiss()

        // With no free messages, the next send shows the unlock dialog. Restoring 20 free messages
        // and setting mode 3 for this user and role 101 makes the following send end in the
        // insufficient-amount dialog instead, whose 去充值 button opens the coin shop.
        chat.freeMessagesPerDay = 0
        chatScreen.send("再聊一句")
        dialog<UnlockDialog>().also { shot(it, "24-chat-unlock") }.dismiss()
        chat.freeMessagesPerDay = 20
        chat.chatModes[user.id to 101] = 3
        chatScreen.send("再聊一句")
        dialog<InsufficientAmountDialog>().click("去充值")
        dialog<PurchaseCurrencyDialog>().also { run(500); shot(it, "25-chat-coins") }.dismiss()

        chatScreen.binding.transferBottom.performClick()
        shot(follow(chatScreen), "26-chat-transfer")
        chatScreen.binding.ivChatSetting.performClick()
        // Settings stays the parent for both entries below, so each follow starts from it.
        val settings = follow(chatScreen)
        shot(settings, "27-chat-settings")
        findText(settings.window.decorView, "聊天气泡")!!.performClick()
        val bubbles = follow(settings)
        run(500)
        shot(bubbles, "28-chat-bubbles")
        findText(settings.window.decorView, "编辑人设")!!.performClick()
        shot(follow(settings), "29-chat-persona")
    }
}
