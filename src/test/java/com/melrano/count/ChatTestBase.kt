/*
 * Adds chat helpers to AppTestBase. signIn goes through the splash to a signed-in device, and
 * openChat opens a role's chat and waits until its header and first list items show. The view
 * helpers find, read and click text inside activities and dialogs. user and chat read the server's
 * live state, so a test can change it before an action and check it afterwards.
 */
package com.melrano.count

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import org.robolectric.shadows.ShadowDialog

/** A signed-in device (through the splash) that opens a role's chat as the app's lists do. */
abstract class ChatTestBase : AppTestBase() {
    /**
     * first() throws while no user exists, so this only works once signIn has run.
     */
    val user get() = server.state.users.first()
    val chat get() = server.state.chat

    fun signIn() {
        // The screen that the splash starts is opened as well, so the sign-in can carry on there.
        follow(launch(SplashActivity::class.java))
        // The profile loads with the stored token, so requests from here on are signed in.
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo }
    }

    fun openChat(roleId: String = "101"): MainChatActivity {
        // The sign-in only happens when the server has no user yet, so a test that signed in first
        // keeps its session.
        if (server.state.users.isEmpty()) signIn()
        val activity = launch(MainChatActivity::class.java, Intent().putExtra("aiAdConfigId", roleId))
        waitFor { activity.binding.name.text.takeIf { it.isNotEmpty() } }
        // The list must hold at least two items before the chat is handed back.
        waitFor { (activity.binding.recyclerView.adapter?.itemCount ?: 0).takeIf { it >= 2 } }
        return activity
    }

    /** The view whose text is [text], else the first whose text starts with it. */
    fun findText(v: View, text: String): View? = findText(v) { it == text } ?: findText(v) { it.startsWith(text) }

    /**
     * The search goes depth-first through children in order, and the first match wins.
     */
    private fun findText(v: View, match: (String) -> Boolean): View? = when {
        v is TextView && match(v.text.toString()) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), match) }
        else -> null
    }

    /**
     * Each TextView adds its text and a newline, so tests can look for a piece of text anywhere in
     * the result.
     */
    fun allText(v: View): String = when (v) {
        is TextView -> v.text.toString() + "\n"
        is ViewGroup -> (0 until v.childCount).joinToString("") { allText(v.getChildAt(it)) }
        else -> ""
    }

    /** The dialog on top, once it is of type D. */
    inline fun <reified D : Dialog> dialog(): D = waitFor { ShadowDialog.getLatestDialog() as? D }

    fun Dialog.click(text: String) {
        // The click waits until the text is shown, then 200 ms more let its effects run.
        waitFor { findText(window!!.decorView, text) }.performClick()
        run(200)
    }

    /** Draws the dialog's window into target/screens/NAME.png. */
    fun shot(dialog: Dialog, name: String) {
        run(300)
        val v = dialog.window!!.decorView
        val b = android.graphics.Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        v.draw(android.graphics.Canvas(b))
        java.io.File("target/screens").mkdirs()
        java.io.FileOutputStream("target/screens/$name.png").use { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun MainChatActivity.send(text: String) {
        // The text is set and then moreMenu is clicked, which is how these tests send a message.
        binding.messageInput.setText(text)
        binding.moreMenu.performClick()
        run(300)
    }

    /**
     * Only the list's current child views are read, so items that have scrolled out of the list
     * are not part of the text.
     */
    fun MainChatActivity.listText(): String = allText(binding.recyclerView)
}
