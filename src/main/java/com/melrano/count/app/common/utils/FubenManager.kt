/*
 * updateStatus writes the status string through SpUtil under fuben_status and keeps startTime in
 * memory. After a restart, state still reads the stored status, while notEnabledText shows the
 * text without a time until updateStatus runs again. config is held in memory only and can be set
 * to null.
 */
package com.melrano.count.app.common.utils

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremDungeonConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremDungeonStatusData

/**
 * The limited dungeon (副本): its last known status (kept on the device), its config, and whether the
 * user already picked the roles for a story (SP "fuben_roles_<storyId>", set by the dungeon page).
 */
object FubenManager {
    private const val KEY_STATUS = "fuben_status"
    private var startTime: String? = null
    private var config: HaremDungeonConfigData? = null

    fun updateStatus(context: Context, status: HaremDungeonStatusData) {
        startTime = status.startTime
        SpUtil.putString(context, KEY_STATUS, status.status)
    }

    fun updateConfig(config: HaremDungeonConfigData?) {
        this.config = config
    }

    fun config(): HaremDungeonConfigData? = config

    /** An unknown status counts as not started. */
    fun state(context: Context): FubenState = when (SpUtil.getString(context, KEY_STATUS)) {
        // The stored string must equal an enum name exactly, so the server's status must read
        // "ONGOING" or "ENDED".
        FubenState.ONGOING.name -> FubenState.ONGOING
        FubenState.ENDED.name -> FubenState.ENDED
        else -> FubenState.NOT_STARTED
    }

    /**
     * This is false when the key was never written.
     */
    fun hasSelectedRoles(context: Context, storyId: String): Boolean =
        SpUtil.getBoolean(context, "fuben_roles_$storyId", false)

    /**
     * Uses the start time from the last updateStatus in this process; with none, it shows the
     * generic not-open text.
     */
    fun notEnabledText(): String =
        startTime?.let { "限时副本将于${it}开启，敬请期待" } ?: "限时副本暂未开启，敬请期待"
}
