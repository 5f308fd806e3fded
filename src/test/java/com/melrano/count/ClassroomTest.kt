/*
 * Drives the video classroom screen in Robolectric against the test server and checks the intents
 * it starts. It also checks which screen each announcement type opens through
 * AnnouncementJumpManage. The first test moves from the category list to a filtered video list,
 * then to the play intent's extras, then to the banner. The second test feeds jump types one at a
 * time and reads back shadowOf(from).nextStartedActivity, which hands out one started intent per
 * call. So each jump's intent must be consumed before the next jump is checked.
 */
package com.melrano.count

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.manage.AnnouncementJumpManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The video classroom (categories, videos, playing one, the banner) and the announcement jumps it uses. */
class ClassroomTest : AppTestBase() {
    /**
     * takeIf turns an empty or missing adapter into null, so waitFor gets null until at least one
     * row has arrived. It then yields the row count.
     */
    private fun RecyclerView.items() = waitFor { adapter?.itemCount?.takeIf { it > 0 } }

    @Test
    fun categoriesAndVideosFromTheServerAVideoPlaysTheBannerJumps() {
        // The min_watch_seconds extra given here must come back unchanged in the play intent,
        // where it is asserted as 30.
        val video = launch(VideoActivity::class.java, Intent().putExtra("min_watch_seconds", 30))
        assertEquals(3, video.binding.categoryRv.items())          // 全部 + two categories
        assertEquals(3, video.binding.recyclerView.items())
        run(200)
        video.binding.categoryRv.getChildAt(2).performClick()       // 聊天技巧: one video
        // After picking the category, the list must shrink from three rows to exactly one. Waiting
        // for 1 rather than any count keeps the click below off the stale unfiltered list.
        waitFor { video.binding.recyclerView.adapter!!.itemCount.takeIf { it == 1 } }
        run(200)
        video.binding.recyclerView.getChildAt(0).performClick()
        // nextStartedActivity stays null until the video row's click has started something, so the
        // wait covers any asynchronous start.
        val play = waitFor { shadowOf(video).nextStartedActivity }
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        assertEquals("让对话更有趣", play.getStringExtra("video_title"))
        assertEquals(server.url + "media/classroom/21.mp4", play.getStringExtra("video_url"))
        assertEquals(30, play.getIntExtra("min_watch_seconds", 0))
        assertEquals(1, play.getIntExtra("video_orientation", 0))

        // The banner's first page is a ViewGroup whose first child is the clickable item. The wait
        // lasts until that child exists.
        waitFor { (video.binding.bannerView.getChildAt(0) as android.view.ViewGroup).getChildAt(0) }.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(video).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachAnnouncementTypeOpensItsScreenAndAnUnknownOneIsNotOpen() {
        val from = launch(VideoActivity::class.java)
        // Each type is jumped to and its intent popped before the next one. A leftover intent
        // would otherwise be compared with the wrong class. The assertion message is the type, so
        // a failure names it.
        mapOf("CLASSROOM" to VideoActivity::class.java, "SEED_PLAN" to PostActivity::class.java,
            "MEMBER_RECHARGE" to VipNewActivity::class.java, "POPULARITY" to MainActivity::class.java).forEach { (type, cls) ->
            AnnouncementJumpManage.jump(from, type)
            assertEquals(type, cls.name, shadowOf(from).nextStartedActivity.component!!.className)
        }
        AnnouncementJumpManage.jump(from, "classroom")
        AnnouncementJumpManage.jump(from, "PERSONA_SELECT")
        assertEquals(null, shadowOf(from).nextStartedActivity)
        run(200)
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast())
    }
}
