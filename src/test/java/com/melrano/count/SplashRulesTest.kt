/*
 * Checks the start-up rules: a stored token the server rejects, starting offline, the device-id
 * lookup and skipping the guide. Each test launches SplashActivity or GuidanceActivity1 and
 * follows it to the next activity. It then checks server hit counts and the values SpUtil stored.
 */
package com.melrano.count

import android.content.Context
import android.net.ConnectivityManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.DeviceIDManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.GuidanceActivity1
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules the start rests on: the stored token, being offline, the device id and the guide's skip. */
class SplashRulesTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun rejectedTokenLeadsToANewLogin() {
        // The server does not know this token, so its validity check fails once and leads to a
        // login by identity, whose new token replaces it.
        SpUtil.putString(app, "TOKEN", "stale-token")
        assertTrue(follow(launch(SplashActivity::class.java)) is GuidanceActivity1)
        assertEquals(1, server.hits("user/loginValid"))
        assertEquals(1, server.hits("user/loginByIdentity"))
        assertEquals(server.state.users.single().token, SpUtil.getString(app, "TOKEN"))
    }

    @Test
    fun offlineStartRetriesThenMovesOn() {
        // With the server stopped and no active network, the splash shows a network toast and
        // keeps waiting.
        server.stop()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launch(SplashActivity::class.java)
        run(9_000)
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast())
        // After nine seconds nothing has been started yet.
        assertTrue("still waiting for the network", shadowOf(splash).peekNextStartedActivity() == null)
        // Within a further 30 seconds the splash moves on to the guide.
        assertTrue(follow(splash, 30_000) is GuidanceActivity1)
    }

    @Test
    fun aUmidFoundInTimeIsTheOnlyAnswerTheListenerHears() {
        val answers = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Initialised before the asynchronous lookup, which relies on it.
        DeviceIDManager.initUMConfigure()
        DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
            override fun onSuccess(umid: String) { answers += "success" }
            override fun onError(errorMsg: String) { answers += "error" }
        })
        Thread.sleep(3_500) // past the 3 s timeout
        // The listener hears only success, with no late error after the timeout.
        assertEquals(listOf("success"), answers)
    }

    @Test
    fun skippingTheGuideMarksItDoneAndOpensMain() {
        val guide = launch(GuidanceActivity1::class.java)
        guide.binding.jumpBtn.performClick()
        assertTrue(follow(guide) is MainActivity)
        // Skipping stores GUIDANCE = 1 and GENDER = 0.
        assertEquals(1, SpUtil.getInt(app, "GUIDANCE", 0))
        assertEquals(0, SpUtil.getInt(app, "GENDER", -1))
    }
}
