/*
 * Derives title and chats from the other constructor arguments when they are not passed, and makes
 * both the scene and its chats Serializable. A null roles list gives null chats. The defaults run
 * only at construction, so copy(roles = ...) keeps the old chats, and copy(sceneName = ...) keeps
 * the old title.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square

import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import java.io.Serializable

/**
 * A multi-role scene; the last character of [sceneType] says how many roles it holds ("2" or "3").
 * The square and the search show its roles; the scene's chat reads them as chats.
 */
data class MultiSceneData(
    val id: Int = 0,
    val sceneType: String? = null,
    val sceneName: String? = null,
    val description: String? = null,
    val roles: List<AIDetailsData>? = null,
    val title: String? = sceneName,
    val chats: List<Chat>? = roles?.map { Chat(it.id, it.aiName) },
) : Serializable {
    // Also Serializable, so a scene's chats serialize with it; aiId is taken from each role's id.
    data class Chat(val aiId: Int? = null, val aiName: String? = null) : Serializable
}
