package com.melrano.count.app.data.model.remote.harem

/** One palace of the harem: empty, or the role living there. */
data class Slots(
    val occupied: Boolean = false,
    val aiId: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val intimacyValue: Int = 0
)
