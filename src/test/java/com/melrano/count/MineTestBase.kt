package com.melrano.count

import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SplashActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.mine.MineFragment
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** A signed-in user on the main screen's mine tab, as the start leads there. */
abstract class MineTestBase : ChatTestBase() {
    val mine get() = server.state.mine
    val app get() = RuntimeEnvironment.getApplication()

    fun openMine(setUp: () -> Unit = {}): Pair<MainActivity, MineFragment> {
        SpUtil.putInt(app, "GUIDANCE", 1)
        val main = follow(launch(SplashActivity::class.java)) as MainActivity
        waitFor { com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo }
        setUp()
        main.binding.tabMine.performClick()
        run(300)
        val fragment = waitFor { main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull() }
        waitFor { fragment.binding.userId.text.takeIf { it.isNotEmpty() } }
        run(300)
        return main to fragment
    }

    /** The next test class signs in anew: the profile is process-wide. */
    @After
    fun forgetProfile() {
        com.melrano.count.w452704340b334e029280e38042cab185.App.userInfo = null
    }

    fun toast(): String? {
        run(200)
        return ShadowToast.getTextOfLatestToast()
    }
}
