package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** The bath scene: its picture, the role's gender (0 male) and whether the fog must be wiped. */
data class HaremBathData(
    val imageUrl: String? = null,
    val gender: Int = 1,
    val needWipe: Boolean = false,
    val roleAlbumImage: String? = null
)
