/*
 * Starts each test from the splash, follows it to MainActivity with a signed-in user and opens the
 * mine tab, building on ChatTestBase's server and wait helpers. openMine marks the guide as seen
 * so the splash leads to main, waits for App.userInfo, runs the caller's setUp and only then
 * clicks the tab. forgetProfile clears the process-wide profile after every test. pickPicture
 * answers a picture request with a real PNG, and toast reads the latest toast after a short wait.
 */
package com.melrano.count

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.mine.MineFragment
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.robolectric.shadows.ShadowToast

/** A signed-in user on the main screen's mine tab, as the start leads there. */
abstract class MineTestBase : ChatTestBase() {
    /**
     * A getter, so every read sees the current server state rather than a copy taken at
     * construction.
     */
    val mine get() = server.state.mine
    val app get() = RuntimeEnvironment.getApplication()

    fun openMine(setUp: () -> Unit = {}): Pair<MainActivity, MineFragment> {
        // GUIDANCE set to 1 is what skipping the guide stores, so the splash goes straight to main
        // instead of the guide.
        SpUtil.putInt(app, "GUIDANCE", 1)
        val main = follow(launch(SplashActivity::class.java)) as MainActivity
        // Waits until the profile has loaded, so setUp edits a user the app already knows before
        // the tab reads it.
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo }
        setUp()
        main.binding.tabMine.performClick()
        // Lets the tab switch go through before the fragment is looked up.
        run(300)
        val fragment = waitFor { main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull() }
        // A non-empty user id shows the profile has been bound into the tab's views.
        waitFor { fragment.binding.userId.text.takeIf { it.isNotEmpty() } }
        run(300)
        return main to fragment
    }

    /** The next test class signs in anew: the profile is process-wide. */
    @After
    fun forgetProfile() {
        com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo = null
    }

    /** The user picks a picture (a PNG in the cache) for what [activity] asked; the picture's bytes. */
    fun pickPicture(activity: Activity): ByteArray {
        val file = File(app.cacheDir, "picked.png")
        // A solid 64×64 bitmap compressed as PNG, so the activity receives a real, decodable image
        // file.
        file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The activity must already have started a request for a result; that request's intent is
        // answered with the file's Uri and RESULT_OK.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return file.readBytes()
    }

    fun toast(): String? {
        // The 200 ms lets a pending toast appear; the result is null if no toast has been shown.
        run(200)
        return ShadowToast.getTextOfLatestToast()
    }
}
