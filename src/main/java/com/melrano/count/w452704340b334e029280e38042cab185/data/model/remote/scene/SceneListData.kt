package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.scene

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData

/** A page of scenes. */
data class SceneListData(val records: List<MultiSceneData> = emptyList(), val total: Int = 0)
