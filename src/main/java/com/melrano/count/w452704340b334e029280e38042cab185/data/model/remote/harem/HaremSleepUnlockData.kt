package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** A sleep story unlocked: its id, the role (its id and name) and the text read to the user. */
data class HaremSleepUnlockData(val id: Long = 0, val aiId: Long = 0, val aiName: String? = null, val content: String? = null)
