/*
 * Turns an announcement's jump type string into navigation. Most types start a fixed activity.
 * POPULARITY and HAREM switch inside MainActivity when it is the caller, and otherwise start
 * MainActivity with a boolean extra. Types listed as pending, unknown types and null all show the
 * same "not yet open" toast. The banner position constants are declared alongside but are not read
 * by jump.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import android.app.Activity
import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.AdventureActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ChatRecordActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.CurrencyActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.InviteActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.LuckyWheelActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PostActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SearchActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.TaskActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VideoActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity

/**
 * 公告、通知类弹窗跳转与对应 Banner 位点定义。
 */
object AnnouncementJumpManage {

    // region Banner 位点
    const val BANNER_POSITION_INVITE = "invite"
    /**
     * Banner position keys are lower-case and separate from the upper-case jump type strings
     * below. The two sets are not mapped to each other here.
     */
    const val BANNER_POSITION_SEED_PLAN = "seed_plan"
    const val BANNER_POSITION_SEARCH = "search"
    const val BANNER_POSITION_POPULARITY = "popularity"
    const val BANNER_POSITION_CLASSROOM = "classroom"
    const val BANNER_POSITION_MEMBER_RECHARGE = "member_recharge"
    // endregion

    // region 跳转
    private const val TYPE_POPULARITY = "POPULARITY"
    private const val TYPE_MESSAGE = "MESSAGE"
    private const val TYPE_HAREM = "HAREM"
    private const val TYPE_SEARCH = "SEARCH"
    private const val TYPE_MEMBER_RECHARGE = "MEMBER_RECHARGE"
    private const val TYPE_INVITE = "INVITE"
    private const val TYPE_CLASSROOM = "CLASSROOM"
    private const val TYPE_HEART_TASK = "HEART_TASK"
    private const val TYPE_COIN_RECHARGE = "COIN_RECHARGE"
    private const val TYPE_WHEEL = "WHEEL"
    private const val TYPE_ADVENTURE = "ADVENTURE"
    private const val TYPE_SEED_PLAN = "SEED_PLAN"
    private const val TYPE_PERSONA_SELECT = "PERSONA_SELECT"

    /**
     * The same tip is shown for pending types and for unrecognised ones.
     */
    private const val JUMP_PENDING_TIP = "该功能暂未开放"

    /**
     * Any type placed here that also has its own when branch above is still routed by that branch,
     * because the when checks its branches in order.
     */
    private val pendingTypes = setOf(TYPE_PERSONA_SELECT)

    /**
     * Logs the raw type first, including null, so unmatched values can be traced before they fall
     * through to the toast.
     */
    fun jump(activity: Activity, jumpType: String?) {
        LogUtil.d("AnnouncementJumpManage", "jumpType: $jumpType")
        when (jumpType) {
            // When the caller is already MainActivity, the tab is switched directly instead of
            // starting a new MainActivity on top of it.
            TYPE_POPULARITY -> {
                if (activity is MainActivity) {
                    activity.switchToHomePopularityTab()
                } else {
                    activity.startActivity(
                        Intent(activity, MainActivity::class.java).apply {
                            // This request travels only as a boolean extra, so this key string is
                            // the whole contract with the receiving activity.
                            putExtra("extra_go_to_home_popularity", true)
                        }
                    )
                }
            }
            TYPE_MESSAGE -> activity.startActivity(Intent(activity, ChatRecordActivity::class.java))
            TYPE_SEARCH -> activity.startActivity(
                Intent(activity, SearchActivity::class.java).apply {
                    // Tags the search as opened from an announcement. No other branch passes a
                    // source.
                    putExtra("source", "announcement")
                }
            )
            TYPE_MEMBER_RECHARGE -> activity.startActivity(Intent(activity, VipNewActivity::class.java))
            TYPE_INVITE -> activity.startActivity(Intent(activity, InviteActivity::class.java))
            // The type names do not match their targets here: CLASSROOM opens VideoActivity, and
            // SEED_PLAN below opens PostActivity.
            TYPE_CLASSROOM -> activity.startActivity(Intent(activity, VideoActivity::class.java))
            TYPE_HEART_TASK -> activity.startActivity(Intent(activity, TaskActivity::class.java))
            TYPE_COIN_RECHARGE -> activity.startActivity(Intent(activity, CurrencyActivity::class.java))
            TYPE_WHEEL -> activity.startActivity(Intent(activity, LuckyWheelActivity::class.java))
            TYPE_ADVENTURE -> activity.startActivity(Intent(activity, AdventureActivity::class.java))
            TYPE_SEED_PLAN -> activity.startActivity(Intent(activity, PostActivity::class.java))
            // Follows the same in-place-or-start rule as POPULARITY, with its own extra key.
            TYPE_HAREM -> {
                if (activity is MainActivity) {
                    activity.switchToHaremFragment()
                } else {
                    activity.startActivity(
                        Intent(activity, MainActivity::class.java).apply {
                            putExtra("extra_go_to_harem", true)
                        }
                    )
                }
            }
            in pendingTypes -> ToastUtil.showMessage(JUMP_PENDING_TIP)
            else -> ToastUtil.showMessage(JUMP_PENDING_TIP)
        }
    }
    // endregion
}
