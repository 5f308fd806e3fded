package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square

/** The scene the user created and its group chat room. */
data class MultiSceneCreateData(val sceneId: Long = 0, val roomId: Long = 0)
