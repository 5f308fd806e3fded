/*
 * Checks RoleCenterActivity as reached from a role's chat, through the head card, album or moments
 * entry, or from the mine tab's role list. An entry is clicked on MainChatActivity and follow
 * returns the started centre. tab then finds whichever fragment is showing, because the centre
 * keeps its tabs as hidden fragments. Tests work through the dialogs, each found by type, and
 * check both the views and what the server state records: album unlocks, invites, feedbacks, chat
 * records and the user's roles.
 */
package com.melrano.count

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.AlbumFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.FriendFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.InfoFragment
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role.IntimacyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The role centre as a user reaches it: from a role's chat (head, album, moments) or the mine tab's roles. */
class RoleCentreTest : MineTestBase() {

    /**
     * follow returns the activity the click started; the cast fails the test if the entry led
     * anywhere else.
     */
    private fun MainChatActivity.open(entry: View): RoleCenterActivity {
        entry.performClick()
        return follow(this) as RoleCenterActivity
    }

    /**
     * Waits until exactly one BaseFragment is unhidden and it is an F. singleOrNull is null while
     * none or two show, so waitFor keeps polling; F is reified so the as? cast can check it.
     */
    private inline fun <reified F> RoleCenterActivity.tab(): F =
        waitFor { supportFragmentManager.fragments.filterIsInstance<BaseFragment<*, *>>().singleOrNull { !it.isHidden } as? F }

    /**
     * Waits for a third child because the album tests read the first three items.
     */
    private fun RoleCenterActivity.album(): androidx.recyclerview.widget.RecyclerView =
        tab<AlbumFragment>().binding.recyclerView.also { list -> waitFor<View> { list.getChildAt(2) } }

    /**
     * An item counts as locked while its lockLayout is visible.
     */
    private fun androidx.recyclerview.widget.RecyclerView.locked(i: Int) = getChildAt(i).findViewById<View>(R.id.lockLayout).visibility == View.VISIBLE

    @Test
    fun eachEntryOpensItsTab() {
        val chat = openChat()
        // Head card leads to the info tab, album to the album tab, and moments to the friend tab.
        chat.open(chat.binding.headImgCard).tab<InfoFragment>()
        chat.open(chat.binding.album).tab<AlbumFragment>()
        val centre = chat.open(chat.binding.wechatMoments)
        centre.tab<FriendFragment>()
        centre.binding.tabIntimacy.performClick()
        centre.tab<IntimacyFragment>()
        // The tab buttons' selected state follows the click: intimacy on, friend off.
        assertTrue(centre.binding.tabIntimacy.isSelected && !centre.binding.tabFriend.isSelected)
    }

    @Test
    fun infoShowsTagsAndProfile() {
        val chat = openChat()
        val info = chat.open(chat.binding.headImgCard).tab<InfoFragment>()
        waitFor { info.binding.tvInfo.text.takeIf { it.isNotEmpty() } }
        // allText joins each tag's text with a newline, including after the last one.
        assertEquals("温柔的邻家女孩\n喜欢画画和猫\n", allText(info.binding.labelsView))
        assertTrue(info.binding.roleProfile.text.startsWith("身高：165 cm\n年龄：22 岁\n生日："))
    }

    @Test
    fun aLockedPictureUnlocksByAnAd() {
        val chat = openChat()
        val centre = chat.open(chat.binding.album)
        val list = centre.album()
        // The first picture is open and the next two are locked.
        assertEquals(listOf(false, true, true), (0..2).map { list.locked(it) })
        list.getChildAt(1).performClick()
        // The positive button of the confirmation runs the ad unlock, after which the server
        // records exactly one unlocked picture.
        dialog<AlertDialog>().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { server.state.roleCentre.albumUnlocked.singleOrNull() }
        // Only the clicked picture unlocks; the third must still be locked.
        waitFor { (!list.locked(1)).takeIf { it } }
        assertTrue(list.locked(2))
    }

    @Test
    fun onlyAnUnlockedPictureOpensThePreview() {
        val chat = openChat()
        val centre = chat.open(chat.binding.album)
        val list = centre.album()
        list.getChildAt(2).performClick()
        // Cancelling the locked picture's dialog must start no activity.
        dialog<AlertDialog>().cancel()
        assertEquals(null, shadowOf(centre).nextStartedActivity)
        list.getChildAt(0).performClick()
        val preview = shadowOf(centre).nextStartedActivity
        assertEquals("com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity", preview.component!!.className)
        // The preview receives the picture's address in its "url" extra.
        assertTrue(preview.getStringExtra("url")!!.endsWith("static/dress/101_1.png"))
    }

    @Test
    fun friendInvitesTheRoleToTheMoments() {
        val chat = openChat()
        val friend = chat.open(chat.binding.wechatMoments).tab<FriendFragment>()
        // Waits for the moments request so the invite button reflects the server's answer before
        // it is clicked.
        waitFor { server.hits("content/moments/get").takeIf { it > 0 } }
        friend.binding.btnInvite.performClick()
        dialog<TipDialog3>().click("看视频邀请")
        waitFor { server.state.roleCentre.invited.singleOrNull() }
        // After the invite, the button's text changes and its next click opens FriendActivity.
        waitFor { friend.binding.btnInvite.text.takeIf { it == "前往我的朋友圈" } }
        friend.binding.btnInvite.performClick()
        assertTrue(follow(friend.requireActivity()) is com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.FriendActivity)
    }

    @Test
    fun intimacyRisesByAdAndLeadsToVipAndChat() {
        val chat = openChat()
        val centre = chat.open(chat.binding.headImgCard)
        centre.binding.tabIntimacy.performClick()
        val intimacy = centre.tab<IntimacyFragment>()
        intimacy.binding.lookAds.performClick()
        // Waits for the server's intimacy entry for the pair of user id and role 101.
        waitFor { this.chat.intimacy[user.id to 101] }
        // The centre's header then shows intimacy starting at 5.
        waitFor { centre.binding.intimacy.text.takeIf { it.startsWith("亲密度 5") } }
        intimacy.binding.openVip.performClick()
        assertTrue(follow(centre) is com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity)
        intimacy.binding.chat.performClick()
        // The chat button passes the role's id as the "aiAdConfigId" extra.
        assertEquals("101", (follow(centre) as MainChatActivity).intent.getStringExtra("aiAdConfigId"))
    }

    @Test
    fun moreSendsFeedbackAndClearsTheMemory() {
        signIn()
        // One chat record with role 101 is added before the chat opens, so clearing the memory has
        // something to remove.
        chat.records += standin.ChatRecord(1, user.id, 101, 1, "早", "苏晴：早呀")
        val chatPage = openChat()
        val centre = chatPage.open(chatPage.binding.headImgCard)
        centre.binding.more.performClick()
        dialog<PlainDialog>().click("反馈")
        val feedback = dialog<FeedbackDialog>()
        // All three fields get the same text, and sure sends a single feedback.
        listOf(R.id.people, R.id.scene, R.id.halloffame).forEach { feedback.findViewById<android.widget.EditText>(it).setText("学生") }
        feedback.findViewById<View>(R.id.sure).performClick()
        waitFor { server.state.feedbacks.singleOrNull() }
        centre.binding.more.performClick()
        dialog<PlainDialog>().click("清除记忆")
        dialog<TipDialog3>().click("确认清除")
        // Clearing the memory sets a result carrying extra_memory_cleared = true while the centre
        // stays open.
        assertTrue(waitFor { shadowOf(centre).resultIntent }.getBooleanExtra("extra_memory_cleared", false))
        assertTrue(chat.records.isEmpty())
        assertFalse(centre.isFinishing)
    }

    @Test
    fun aDeletedRoleLeavesTheChatAndTheMineList() {
        // Role 104 is made the user's only role in setUp, so the mine list shows exactly one row.
        val (main, mineTab) = openMine { server.state.home.myRoles[user.id] = mutableListOf(chat.roles.getValue(104)) }
        val list = mineTab.binding.recyclerView
        waitFor { list.getChildAt(0) }.performClick()
        val chatPage = follow(main) as MainChatActivity
        waitFor { chatPage.binding.name.text.takeIf { it.isNotEmpty() } }
        val centre = chatPage.open(chatPage.binding.headImgCard)
        centre.binding.more.performClick()
        dialog<PlainDialog>().click("删除角色")
        dialog<TipDialog3>().click("确认删除")
        // Deleting the role finishes the centre with RESULT_OK.
        waitFor { centre.isFinishing.takeIf { it } }
        val result = shadowOf(centre)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Results are not passed between activities here on their own, so the chat page's request
        // is answered by hand with the centre's result, after which the chat page finishes too.
        shadowOf(chatPage).receiveResult(shadowOf(chatPage).nextStartedActivityForResult.intent, result.resultCode, result.resultIntent)
        assertTrue(chatPage.isFinishing)
        // Back on main, the mine list reloads empty, matching the server's now-empty role list.
        comeBack(main)
        run(500)
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(server.state.home.myRoles[user.id]!!.isEmpty())
    }
}
