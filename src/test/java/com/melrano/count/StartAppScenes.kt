/*
 * Two tests start at the splash, wait until App.userInfo is set, then launch the main screen
 * directly and open each chat from it. The walk helper gives every scene-style chat the same pass:
 * a shot as opened, one message, a wait until each role on screen has answered, and a second shot.
 * To reach each blocking dialog a test changes the shared chat fixture or server state just before
 * a message (no free messages, a locked role, a room coin cost), shoots the dialog, dismisses it
 * and, where a later chat would be affected, puts the value back. The second test drives the
 * square, picking roles for a new scene and casting a story, each confirmed through an AlertDialog
 * found among Robolectric's shown dialogs.
 */
package com.melrano.count

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.ui.activity.ChatActivity
import com.melrano.count.app.ui.activity.square.CreatePlotChatActivity
import com.melrano.count.app.ui.activity.square.CreateSceneActivity
import com.melrano.count.app.ui.dialog.chat.RetainDialog
import com.melrano.count.app.ui.dialog.home.UnlockDialog
import com.melrano.count.app.ui.dialog.square.AddRoleToSceneDialog
import com.melrano.count.app.ui.fragment.square.SquareFragment
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.GroupChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.PlotChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.SceneChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ChatUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.InsufficientAmountDialog
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The start, on to the other chat screens: after the splash the user opens, from the main screen,
 * each chat as its caller does (the ranking's ChatActivity with aiAdConfigId, a two-role scene from
 * the square and a three-role one from the search, each after its unlock, a group and a story with
 * their roomId), sends a message that each role answers and meets its dialogs; then, from the square, creates a scene and casts a story; each is shot into
 * target/screens/. The README's start command runs this.
 */
class StartAppScenes : SceneChatTestBase() {

    /**
     * Returns the same screen it was given, so a caller can go on sending to it after the pass.
     */
    private fun walk(screen: SceneChatActivity, name: String): SceneChatActivity {
        shot(screen, name)
        screen.say("你好")
        // Every role must answer: each reply is expected as the role's aiName, a full-width colon
        // and the echoed message, so a chat with one silent role never gets past this wait.
        waitFor { screen.text().takeIf { text -> screen.roles.all { "${it.aiName}：你说「你好」" in text } } }
        shot(screen, "$name-reply")
        return screen
    }

    @Test
    fun userOpensTheOtherChats() {
        // Only the screen the splash opens is followed; the main screen is launched by hand once
        // the user info exists.
        follow(launch(SplashActivity::class.java))
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo }
        val main = launch(MainActivity::class.java)

        // The ranking chat is opened the way its caller opens it, with aiAdConfigId as a string
        // extra.
        val ranking = launch(ChatActivity::class.java, Intent(main, ChatActivity::class.java).putExtra("aiAdConfigId", "101"))
        waitFor { ranking.binding.name.text.takeIf { it.isNotEmpty() } }
        // Both the name and at least one list row must be present before the first shot.
        waitFor { (ranking.binding.recyclerView.adapter?.itemCount ?: 0).takeIf { it >= 1 } }
        shot(ranking, "40-ranking-chat")
        ranking.say("你好")
        // Unlike walk, only the echoed message is checked here, with no role name before it.
        waitFor { ranking.text().takeIf { "你说「你好」" in it } }
        // The fold button is pressed after the reply, so the shot shows the reply unfolded.
        ranking.binding.foldBtn.performClick()
        shot(ranking, "41-ranking-chat-reply-unfolded")
        ranking.binding.back.performClick()
        // Backing out raises the RetainDialog; it is shot and dismissed before the next chat
        // opens.
        dialog<RetainDialog>().also { shot(it, "42-ranking-chat-retain") }.dismiss()

        val two = walk(two(main, "43-two-chat"), "43-two-chat")
        // With zero free messages the next message raises UnlockDialog; the limit goes back to 20
        // right after so the later chats can still send.
        chat.freeMessagesPerDay = 0
        two.say("再聊")
        dialog<UnlockDialog>().also { shot(it, "44-two-chat-unlock") }.dismiss()
        chat.freeMessagesPerDay = 20

        val three = walk(three(main, "45-three-chat"), "45-three-chat")
        // A nonzero lockCode on role 6 makes the next message raise ChatUnlockDialog; 0 is
        // restored afterwards for the chats that follow.
        chat.roles.getValue(6).lockCode = 607
        three.say("再聊")
        dialog<ChatUnlockDialog>().also { shot(it, "46-three-chat-unlock") }.dismiss()
        chat.roles.getValue(6).lockCode = 0

        walk(openScene(GroupChatActivity::class.java, Intent(main, GroupChatActivity::class.java).putExtra("roomId", "room-g1")), "47-group-chat")

        val plot = walk(openScene(PlotChatActivity::class.java, Intent(main, PlotChatActivity::class.java).putExtra("roomId", "room-p1")), "48-plot-chat")
        // Plot rooms are keyed in server state by type and roomId; a coin cost of 10 on this room
        // makes the next message raise InsufficientAmountDialog, which is left unrestored as the
        // test ends here.
        server.state.scene.rooms.getValue("PLOT:room-p1").coinCost = 10
        plot.say("再聊")
        dialog<InsufficientAmountDialog>().also { shot(it, "49-plot-chat-coins") }.dismiss()
    }

    @Test
    fun userCreatesASceneAndStartsAStory() {
        follow(launch(SplashActivity::class.java))
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo }
        val main = launch(MainActivity::class.java)
        main.binding.tabMultiScene.performClick()
        // The square fragment sits under the tag tab plus the current tab index; as? gives null
        // while that tag holds another fragment, which waitFor waits past.
        val square = waitFor { main.supportFragmentManager.findFragmentByTag("tab${main.currentTab}") as? SquareFragment }
        waitFor { square.binding.storyList.adapter?.itemCount?.takeIf { it == 2 } }
        // Measuring and laying out the list at 1080 by 1920 makes RecyclerView bind its rows, so a
        // holder exists for position i; the !! fails the test when it does not.
        fun RecyclerView.row(i: Int): View {
            measure(1080, 1920); layout(0, 0, 1080, 1920)
            return findViewHolderForAdapterPosition(i)!!.itemView
        }
        // ShadowDialog records every dialog shown, so only the last one still showing is taken as
        // the current offer.
        fun offer() = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }

        square.binding.createScene.performClick()
        val scene = follow(main) as CreateSceneActivity
        waitFor { scene.binding.roleRecyclerView.adapter?.itemCount?.takeIf { it > 0 } }
        scene.binding.sceneDesc.setText("周末一起去海边露营")
        // Rows 0 and 2 are picked, giving the scene two roles.
        listOf(0, 2).forEach { scene.binding.roleRecyclerView.row(it).performClick() }
        shot(scene, "9c1-create-scene")
        scene.binding.button.performClick()
        // Accepting the offer opens the new group chat from the create screen, hence
        // follow(scene).
        offer().also { shot(it, "9c2-create-scene-unlock") }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val group = follow(scene) as SceneChatActivity
        waitFor { group.binding.title.text.takeIf { it.isNotEmpty() } }
        shot(group, "9c3-created-group-chat")

        square.binding.storyList.row(0).performClick()
        val plot = follow(main) as CreatePlotChatActivity
        waitFor { plot.binding.roleRecyclerView.adapter?.itemCount?.takeIf { it > 0 } }
        shot(plot, "9c4-create-plot")
        // Each pair is slot to picker row: slot 0 takes row 0, slot 1 takes row 7; every slot
        // click opens a new AddRoleToSceneDialog, so the last one showing is used.
        listOf(0 to 0, 1 to 7).forEach { (slot, row) ->
            plot.binding.roleRecyclerView.row(slot).performClick()
            val pick = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AddRoleToSceneDialog>().lastOrNull { it.isShowing } }
            if (slot == 0) shot(pick, "9c5-create-plot-pick")
            pick.findViewById<ViewGroup>(R.id.roles).getChildAt(row).performClick()
        }
        shot(plot, "9c6-create-plot-cast")
        plot.binding.intoPlot.performClick()
        // The story's offer is accepted without a shot, unlike the scene's.
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val story = follow(plot) as SceneChatActivity
        waitFor { story.binding.title.text.takeIf { it.isNotEmpty() } }
        shot(story, "9c7-story-plot-chat")
    }
}
