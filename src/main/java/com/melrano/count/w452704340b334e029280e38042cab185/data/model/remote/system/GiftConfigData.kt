/*
 * Models a chat's gift list and its two punishment lists, each empty by default.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system

/** The gifts and the punishment games (by the role's gender) a chat offers. */
class GiftConfigData(
    val gift: List<GiftData> = emptyList(),
    val punishM: List<GiftData> = emptyList(),
    val punishF: List<GiftData> = emptyList(),
)

/**
 * lock is the only var here, so it can be changed on an existing instance, and everything that
 * holds that instance sees the change.
 */
class GiftData(
    val id: String? = null,
    var lock: Boolean = false,
    val giftName: String? = null,
    val effectUrl: String? = null,
    val soundUrl: String? = null,
)
