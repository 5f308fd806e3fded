/*
 * A hobby tag with a Long id (default 0) and a non-null name that defaults to an empty string.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role

data class GuideHobbyTagV5Data(
    val id: Long = 0,
    val tagName: String = ""
)
