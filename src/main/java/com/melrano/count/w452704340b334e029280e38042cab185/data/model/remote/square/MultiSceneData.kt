package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square

import java.io.Serializable

/** A multi-role scene from the square: its roles ("chats"); sceneType ends in "2" or "3" for two or three roles. */
data class MultiSceneData(
    val id: Int = 0,
    val sceneType: String? = null,
    val title: String? = null,
    val chats: List<Chat>? = null,
) : Serializable {
    data class Chat(val aiId: Int? = null, val aiName: String? = null) : Serializable
}
