/*
 * The stages are read from AppDataManager and sorted by threshold on every call, so lookups follow
 * the latest config and give null or 0 before it loads. With thresholds 0, 100 and 300 and a value
 * of 150, the reached stage is 100 and the next is 300.
 */
package com.melrano.count.app.common.utils

import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyStage

/** The intimacy stages of the configuration (content/aiIntimacy/getAiIntimacy), by threshold. */
object IntimacyConfigUtil {
    private val stages: List<IntimacyStage>
        get() = AppDataManager.intimacyConfigData?.stages.orEmpty().sortedBy { it.threshold }

    /** The stage the value has reached, or null below the first. */
    fun getIntimacyConfig(value: Int): IntimacyStage? = stages.lastOrNull { value >= it.threshold }

    fun getCurrentStageLevel(value: Int): Int = getIntimacyConfig(value)?.level ?: 0

    /** The first stage above the value, or null at the top. */
    fun getNextStage(value: Int): IntimacyStage? = stages.firstOrNull { value < it.threshold }

    fun getStageByIndex(index: Int): IntimacyStage? = stages.getOrNull(index)
}
