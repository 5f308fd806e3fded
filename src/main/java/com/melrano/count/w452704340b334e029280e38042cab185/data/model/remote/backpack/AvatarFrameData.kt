package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.backpack

/** An avatar frame of the backpack. type: 0 bought with coins, 1 free for members, 2 free. */
class AvatarFrameData(
    val id: String = "", val name: String? = null, val using: Boolean = false, val usable: Boolean = false,
    val type: Int = 0, val price: Int = 0, val tag: String? = null,
)
