/*
 * Drives the app's start from SplashActivity in three runs that differ only in the server state
 * set before splash() is called: a plain new user reaches the first guidance screen, a no-risk
 * user with front ads reaches the ad screen, and a user marked for the forced guide reaches that
 * guide. Each run hands the current activity to follow to get the next one, then asserts on server
 * hit counts, stored users or local prefs, and takes a screenshot of every screen it reaches.
 */
package com.melrano.count

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.GuidanceActivity1
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.GuidanceActivity2
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashAdsActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VestForceGuideActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The start: SplashActivity as the launcher opens it, each screen it leads to followed as a user
 * goes on, with a screenshot of each in target/screens/. The README's start command runs this.
 */
class StartApp : AppTestBase() {

    /**
     * Searches the view tree depth first for a TextView whose text equals text exactly. Children
     * are tried in index order and the first non-null hit wins, so when two views match, the
     * earlier one in layout order is returned. The result is null when nothing matches.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    /**
     * Lets 700 ms pass through run before checking that the progress bar has moved. The activity
     * is returned so that the caller can follow it to whatever screen the splash opens.
     */
    private fun splash(): SplashActivity {
        val splash = launch(SplashActivity::class.java)
        run(700)
        assertTrue("the progress bar runs", splash.binding.progressBar.progress > 0)
        shot(splash, "01-splash")
        return splash
    }

    @Test
    fun newUserGoesThroughOnboardingToMain() {
        val guide1 = follow(splash()) as GuidanceActivity1
        assertEquals(1, server.hits("system/getAllConfiguration"))
        assertEquals("the device-id login created a user", 1, server.state.users.size)
        val labels = guide1.binding.labelView
        // The tag row fills later, so takeIf yields null to waitFor until the row has children.
        waitFor { labels.childCount.takeIf { it > 0 } }
        val girlTags = (labels.getChildAt(0) as TextView).text
        assertFalse("next waits for a tag", guide1.binding.nextBtn.isEnabled)
        guide1.binding.boy.performClick()
        // Choosing boy reloads the tags. Waiting until the first label differs from the earlier
        // set keeps the click at index 1 from landing on a stale tag.
        waitFor { (labels.getChildAt(0) as TextView).text.takeIf { it != girlTags } }
        labels.getChildAt(1).performClick()
        // Selecting one tag is what enables next, which was disabled above.
        assertTrue(guide1.binding.nextBtn.isEnabled)
        shot(guide1, "02-guidance1")
        guide1.binding.nextBtn.performClick()
        val guide2 = follow(guide1) as GuidanceActivity2
        guide2.binding.characterText.setText("温柔")
        guide2.binding.hobbyText.setText("旅行")
        shot(guide2, "03-guidance2")
        guide2.binding.nextBtn.performClick()
        val main = follow(guide2) as MainActivity
        // The profile reaches the server after navigation, so the hobby is awaited before the
        // other fields are checked. Gender 1 is the value the boy choice produced in this run.
        waitFor { server.state.users.first().hobby.takeIf { it.isNotEmpty() } }
        assertEquals("温柔", server.state.users.first().character)
        assertEquals(1, server.state.users.first().gender)
        shot(main, "04-main")

        // A second start checks the stored token instead of logging in, and goes straight to Main.
        assertTrue(follow(launch(SplashActivity::class.java)) is MainActivity)
        // Over the two starts, each endpoint is hit once: the identity login on the first start
        // and the token check on the second.
        assertEquals(1, server.hits("user/loginValid"))
        assertEquals(1, server.hits("user/loginByIdentity"))
    }

    @Test
    fun noRiskUserWatchesTheFrontAdsThenEnters() {
        server.state.showFrontAd = true
        server.state.newUserNoRisk = true
        val ads = follow(splash()) as SplashAdsActivity
        val watch = waitFor { findText(ads.window.decorView, "观看广告") }
        shot(ads, "05-front-ads")
        // There is one click for each ad in frontAdCount. The watch button is awaited until it is
        // enabled again before every click, and run(600) follows each click.
        repeat(server.state.frontAdCount) {
            waitFor { watch.takeIf { it.isEnabled } }.performClick()
            run(600)
        }
        assertTrue(follow(ads) is GuidanceActivity1)
        // After all the ads, the stored look count is 1 and at least one ad record has adBehavior
        // show.
        assertEquals(1, SpUtil.getInt(RuntimeEnvironment.getApplication(), "KEY_USER_LOOK_COUNT", 0))
        assertTrue(server.state.adRecords.any { it.get("adBehavior").asString == "show" })
    }

    @Test
    fun markedUserMustPassTheForcedGuide() {
        server.state.newUserForceGuide = true
        val guide = follow(splash()) as VestForceGuideActivity
        shot(guide, "06-force-guide")
        // Back is swallowed here, so the guide is not finishing afterwards.
        guide.onBackPressedDispatcher.onBackPressed()
        assertFalse("back does nothing", guide.isFinishing)
        guide.binding.enterButton.performClick()
        val vip = follow(guide) as VipNewActivity
        assertTrue(vip.intent.getBooleanExtra("vest_from_force_guide", false))
        shot(vip, "07-vip")

        // Clearing the flag on the stored user and coming back to the guide makes it route on to
        // Main.
        server.state.users.first().forceGuide = false
        comeBack(guide)
        assertTrue("the cleared gate leads home", follow(guide) is MainActivity)
    }
}
