package com.melrano.count

import android.content.Intent
import com.melrano.count.app.ui.activity.ChatActivity
import com.melrano.count.app.ui.activity.chat.ThereChatActivity
import com.melrano.count.app.ui.dialog.chat.RetainDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.GroupChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.PlotChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.SceneChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.TwoChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import org.junit.Test

/**
 * The start, on to the other chat screens: after the splash the user opens, from the main screen,
 * each chat as its caller does (the ranking's ChatActivity with aiAdConfigId, a two- and a
 * three-role scene with its SceneData, a group and a story with their roomId), sends a message and
 * meets its dialogs; each is shot into target/screens/. The README's start command runs this.
 */
class StartAppScenes : SceneChatTestBase() {

    private fun walk(main: MainActivity, cls: Class<out SceneChatActivity>, extras: Intent, name: String): SceneChatActivity {
        val screen = openScene(cls, Intent(main, cls).putExtras(extras))
        shot(screen, name)
        screen.say("你好")
        waitFor { screen.text().takeIf { "你说「你好」" in it } }
        shot(screen, "$name-reply")
        return screen
    }

    @Test
    fun userOpensTheOtherChats() {
        follow(launch(SplashActivity::class.java))
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo }
        val main = launch(MainActivity::class.java)

        val ranking = launch(ChatActivity::class.java, Intent(main, ChatActivity::class.java).putExtra("aiAdConfigId", "101"))
        waitFor { ranking.binding.name.text.takeIf { it.isNotEmpty() } }
        waitFor { (ranking.binding.recyclerView.adapter?.itemCount ?: 0).takeIf { it >= 1 } }
        shot(ranking, "40-ranking-chat")
        ranking.say("你好")
        waitFor { ranking.text().takeIf { "你说「你好」" in it } }
        ranking.binding.foldBtn.performClick()
        shot(ranking, "41-ranking-chat-reply-unfolded")
        ranking.binding.back.performClick()
        dialog<RetainDialog>().also { shot(it, "42-ranking-chat-retain") }.dismiss()

        val two = walk(main, TwoChatActivity::class.java, Intent().putExtra("SceneData", twoScene), "43-two-chat")
        chat.freeMessagesPerDay = 0
        two.say("再聊")
        dialog<UnlockDialog>().also { shot(it, "44-two-chat-unlock") }.dismiss()
        chat.freeMessagesPerDay = 20

        val three = walk(main, ThereChatActivity::class.java, Intent().putExtra("SceneData", threeScene), "45-three-chat")
        chat.roles.getValue(101).lockCode = 607
        three.say("再聊")
        dialog<ChatUnlockDialog>().also { shot(it, "46-three-chat-unlock") }.dismiss()
        chat.roles.getValue(101).lockCode = 0

        walk(main, GroupChatActivity::class.java, Intent().putExtra("roomId", "room-g1"), "47-group-chat")

        val plot = walk(main, PlotChatActivity::class.java, Intent().putExtra("roomId", "room-p1"), "48-plot-chat")
        server.state.scene.rooms.getValue("PLOT:room-p1").coinCost = 10
        plot.say("再聊")
        dialog<InsufficientAmountDialog>().also { shot(it, "49-plot-chat-coins") }.dismiss()
    }
}
