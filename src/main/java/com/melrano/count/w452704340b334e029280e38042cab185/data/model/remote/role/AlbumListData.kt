package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role

class AlbumListData(val id: String? = null, val imageUrl: String? = null)
