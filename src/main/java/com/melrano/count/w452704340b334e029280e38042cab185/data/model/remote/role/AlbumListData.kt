package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role

/** A picture of a role's private album; a locked one is shown blurred until unlocked. */
class AlbumListData(val id: String? = null, val imageUrl: String? = null, val unlocked: Boolean = false)
