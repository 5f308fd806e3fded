/*
 * Shared helpers for the harem tests. haremTab() brings a returning user through the splash onto
 * the harem tab, and games() opens a role's game list with the extras the chat passes. The other
 * helpers find dialogs and views by type or visible text, because many of the harem's dialogs have
 * no ids. join() and enterStory() chain those finders into the multi-step flows: add a role,
 * accept the ad, then wait for the result on screen. The user property reads the one account the
 * server holds, so these helpers assume exactly one signed-in user.
 */
package com.melrano.count

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.ui.activity.harem.HaremDungeonActivity
import com.melrano.count.app.ui.activity.harem.HaremDungeonChatActivity
import com.melrano.count.app.ui.dialog.harem.AddRoleToHaremDialog
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem.HaremGameListActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.harem.HaremFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.User

/** The harem's tests: a returning user on the harem tab, or a role's games opened as the chat opens them. */
abstract class HaremTestBase : AppTestBase() {
    /**
     * The application context, used for SpUtil and for building intents.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns immediately with the latest dialog of type D still showing, or null when there is
     * none. Tests combine it with waitFor when the dialog comes asynchronously.
     */
    inline fun <reified D : Dialog> shown(): D? = ShadowDialog.getShownDialogs().filterIsInstance<D>().lastOrNull { it.isShowing }

    /**
     * Returns the latest toast's text, or null before any toast.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The V5 unlock's dialog (V5UnlockFlow): positive watches an ad, neutral pays coins. */
    fun unlockDialog(): AlertDialog = waitFor { shown<AlertDialog>() }

    /** The view under [v] showing [text] (the plain dialogs and screens have no ids). */
    fun find(v: View, text: String): View? = when {
        // The search is depth-first and returns the first match in child order. Only an exact
        // full-text match counts.
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /**
     * The dialog must have a window. The !! throws when the text is not found, so a missing label
     * fails the test at the tap.
     */
    fun Dialog.tap(text: String) = find(window!!.decorView, text)!!.performClick()

    /** Taps the row of the role named name in AddRoleToHaremDialog. */
    fun Dialog.pickRole(name: String) {
        val roles = findViewById<ViewGroup>(R.id.roles)
        (0 until roles.childCount).map { roles.getChildAt(it) }.first { find(it, name) != null }.performClick()
    }

    /** Brings the role named name into a palace, as the harem tab does: picked, then unlocked by an ad. */
    fun join(harem: HaremFragment, name: String) {
        harem.binding.addRole.performClick()
        waitFor { shown<AddRoleToHaremDialog>() }.pickRole(name)
        unlockDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The join counts as done only once the name appears in the palace list. Back-to-back
        // joins therefore do not overlap.
        waitFor { find(harem.binding.rvPalaces, name) }
    }

    /** The dungeon's picked roles unlocked by an ad, into its story room, where 林墨 (the second) answered a message. */
    fun enterStory(dungeon: HaremDungeonActivity): HaremDungeonChatActivity {
        dungeon.binding.button.performClick()
        // The dungeon's button leads to the unlock dialog, whose positive button takes the ad.
        unlockDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val story = follow(dungeon) as HaremDungeonChatActivity
        // Both picked roles must be loaded before sending, or the second role's answer could not
        // be awaited.
        waitFor { story.roles.size.takeIf { it == 2 } }
        story.binding.messageInput.setText("陪我赏月")
        story.binding.send.performClick()
        waitFor { find(story.binding.recyclerView, "林墨：你说「陪我赏月」，林墨听到了。") }
        return story
    }

    /** Taps the row at position of a list. */
    fun RecyclerView.tapRow(position: Int) = waitFor { findViewHolderForAdapterPosition(position) }.itemView.performClick()

    /**
     * single() throws when the server has no user or more than one, and the read takes the state's
     * lock.
     */
    val user: User get() = synchronized(server.state) { server.state.users.single() }

    /** Main, logged in, on the harem tab once its palaces came. */
    fun haremTab(): Pair<MainActivity, HaremFragment> {
        // Stored before the splash starts, so the splash reads it on launch.
        SpUtil.putInt(app, "GUIDANCE", 1)
        val main = follow(launch(SplashActivity::class.java)) as MainActivity
        main.binding.tabHarem.performClick()
        // The fragment is found by type rather than by tab tag.
        val harem = waitFor { main.supportFragmentManager.fragments.filterIsInstance<HaremFragment>().firstOrNull() }
        // The tab is ready once at least one palace row has loaded.
        waitFor { harem.binding.rvPalaces.adapter?.itemCount?.takeIf { it > 0 } }
        return main to harem
    }

    /** A role's games, as the chat opens them (roleId, aiName, avatar), after the start logged in. */
    fun games(roleId: Int = 101, aiName: String = "苏晴"): HaremGameListActivity {
        // haremTab() runs first so that the account is signed in before the games screen asks the
        // server for anything.
        haremTab()
        val intent = Intent(app, HaremGameListActivity::class.java)
            .putExtra("roleId", roleId).putExtra("aiName", aiName).putExtra("avatar", "")
        return launch(HaremGameListActivity::class.java, intent)
    }

}
