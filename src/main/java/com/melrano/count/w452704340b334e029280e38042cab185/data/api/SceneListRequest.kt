package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** A page of scenes; an empty sceneType asks for every type. */
data class SceneListRequest(val current: Int, val size: Int, val sceneType: String, val gender: Int)
