package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square

/** A role of the square's top-recommend strip. */
data class PlazaPopularityData(val aiId: Int? = null, val aiName: String? = null, val avatar: String? = null)
