/*
 * Maps search tab labels to the values sent to the API; a null or unknown label falls back to
 * POPULARITY.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.search

enum class SearchCategory(val displayName: String, val apiValue: String) {
    POPULARITY("人气榜", "CHARACTER"),
    MULTI_SCENE("多人场景", "MULTI_SCENE"),
    PLOT_STORY("剧情故事", "STORY");

    companion object {
        fun fromDisplayName(name: String?): SearchCategory {
            return entries.firstOrNull { it.displayName == name } ?: POPULARITY
        }
    }
}
