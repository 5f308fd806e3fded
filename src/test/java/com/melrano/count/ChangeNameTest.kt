/*
 * Drives the exclusive identity screen opened from a chat. Its locked parts are unlocked by ads,
 * then the identity is saved and the screen reopened to read it back. A blank name must be refused
 * without any request, and the relation falls back to one ad when no unlock config is loaded.
 * openChangeName is the shared way in, and each test checks both the views and the server's hit
 * counts.
 */
package com.melrano.count

import android.view.View
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.ChangeNameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The exclusive identity with a role, opened from the chat's 专属身份 entry. */
class ChangeNameTest : ChatTestBase() {

    /**
     * The click on the chat's entry must start the screen, which follow then opens.
     */
    private fun openChangeName(chat: MainChatActivity): ChangeNameActivity {
        chat.binding.exclusiveIdentity.performClick()
        val page = follow(chat) as ChangeNameActivity
        // takeIf turns a count of 0 into null, so waitFor keeps polling until the identity's get
        // request has reached the server.
        waitFor { server.hits("content/identity/get").takeIf { it > 0 } }
        // 300 ms more lets that answer fill the views before the test reads them.
        run(300)
        return page
    }

    @Test
    fun partsUnlockByAdsAndTheIdentityIsSaved() {
        val chat = openChat()
        val page = openChangeName(chat)
        assertEquals("苏晴对我的专属称呼", page.binding.nameTitle.text.toString())
        // With the unlock config as loaded, the relation part needs two ads; the last test shows
        // it needs one when that config is empty.
        assertEquals("视频解锁（0/2）", page.binding.tvRoleRelationLock.text.toString())

        // The persona part's lock goes away after a single click.
        page.binding.bgPersonaLock.performClick()
        waitFor { page.binding.bgPersonaLock.visibility.takeIf { it == View.GONE } }
        page.binding.roleRelationLock.performClick()
        waitFor { page.binding.tvRoleRelationLock.text.takeIf { it == "视频解锁（1/2）" } }
        // After the first of two ads, 500 ms more gives any late answer the chance to hide the
        // lock wrongly before the check that it is still shown.
        run(500)
        assertEquals("one ad of two: still locked", View.VISIBLE, page.binding.roleRelationLock.visibility)
        page.binding.roleRelationLock.performClick()
        waitFor { page.binding.roleRelationLock.visibility.takeIf { it == View.GONE } }

        page.binding.exclusiveName.setText("阿晴的小太阳")
        page.binding.bgPersona.setText("画室里的常客")
        page.binding.roleRelation.setText("青梅竹马")
        page.binding.button.performClick()
        // Saving finishes the screen, so isFinishing turning true is the sign that the save came
        // back.
        waitFor { page.isFinishing.takeIf { it } }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        // The screen is reopened from the same chat, so what it shows is loaded from the server,
        // not carried over from the finished screen.
        val again = openChangeName(chat)
        // The name is waited for because the views only fill once the identity's get request
        // answers.
        assertEquals("阿晴的小太阳", waitFor { again.binding.exclusiveName.text.toString().takeIf { it.isNotEmpty() } })
        assertEquals("青梅竹马", again.binding.roleRelation.text.toString())
        // The persona lock is still gone after reopening, so the unlock was stored and did not
        // live only in the earlier screen's views.
        assertEquals(View.GONE, again.binding.bgPersonaLock.visibility)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val page = openChangeName(openChat())
        // A name made only of spaces is refused just like an empty one.
        page.binding.exclusiveName.setText("   ")
        page.binding.button.performClick()
        run(300)
        assertEquals("请输入专属名称", ShadowToast.getTextOfLatestToast())
        // No save request reached the server at all.
        assertEquals(0, server.hits("content/identity/save"))
        assertFalse(page.isFinishing)
    }

    @Test
    fun withoutItsUnlockConfigTheRelationTakesOneAd() {
        val chat = openChat()
        // The configs are emptied after the chat opens but before this screen opens, so the screen
        // finds the empty list when it builds its locks.
        AppDataManager.unlockConfigs = emptyList()
        val page = openChangeName(chat)
        assertEquals("视频解锁（0/1）", page.binding.tvRoleRelationLock.text.toString())
        page.binding.roleRelationLock.performClick()
        waitFor { page.binding.roleRelationLock.visibility.takeIf { it == View.GONE } }
    }
}
