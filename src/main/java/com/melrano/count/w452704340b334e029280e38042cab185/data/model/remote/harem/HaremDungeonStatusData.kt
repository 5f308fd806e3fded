package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** The limited dungeon's window: status NOT_STARTED, ONGOING or ENDED, and when it opens. */
data class HaremDungeonStatusData(val status: String? = null, val startTime: String? = null)
