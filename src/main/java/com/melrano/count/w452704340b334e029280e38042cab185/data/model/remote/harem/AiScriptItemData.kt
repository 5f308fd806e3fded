package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** A line of the harem scripts: the scene it is for, its order and its template ({{角色名}} is the role's name). */
data class AiScriptItemData(val sceneType: String = "", val sort: Int = 0, val template: String? = null)
