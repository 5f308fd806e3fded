/*
 * Gson model of one classroom category; missing fields keep their null defaults.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity

data class ClassroomCategoryData(
    val id: Long? = null,
    val name: String? = null
)
