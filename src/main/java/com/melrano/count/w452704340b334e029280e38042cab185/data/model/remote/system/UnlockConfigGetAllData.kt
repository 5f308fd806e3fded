package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system

/** How many ads unlock the feature named by code. */
data class UnlockConfigGetAllData(
    val code: String? = null,
    val adCount: Int? = null
)
