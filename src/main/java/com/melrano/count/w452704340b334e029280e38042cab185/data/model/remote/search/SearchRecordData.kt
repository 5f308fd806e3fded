/*
 * Holds one search result, which toScene can turn into a MultiSceneData.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search

import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData

/** One search result: a role, a multi-role scene (with its type and roles) or a story. */
data class SearchRecordData(
    val id: Int = 0,
    val name: String? = null,
    val avatar: String? = null,
    val description: String? = null,
    val sceneType: String? = null,
    val roles: List<AIDetailsData>? = null,
) {
    /**
     * name becomes sceneName and, through MultiSceneData's defaults, title as well; chats are
     * built from roles, and avatar is dropped. For example, a name of "Duo" with two roles gives
     * title "Duo" and two chats.
     */
    fun toScene() = MultiSceneData(id, sceneType, name, description, roles)
}
