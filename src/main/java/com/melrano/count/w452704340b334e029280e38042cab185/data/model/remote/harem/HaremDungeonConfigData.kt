/*
 * Pairs a nullable Long storyId with a nullable popup image URL.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

data class HaremDungeonConfigData(val storyId: Long? = null, val popupImageUrl: String? = null)
