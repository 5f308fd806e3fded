/*
 * Gson models of the intimacy configuration. undoneCount is the only var, so it can be changed
 * after parsing.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat

/** The intimacy stages and the online companion reward. */
class IntimacyConfigData(
    var undoneCount: Int = 0,
    /** Minutes of one online companion cycle. */
    val companionSingleDuration: Int = 0,
    val stages: List<IntimacyStage> = emptyList(),
)

/**
 * One stage with its level, name and Int threshold; each defaults to 0 or null.
 */
class IntimacyStage(val level: Int = 0, val name: String? = null, val threshold: Int = 0)
