package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest

/** Whether the user must pass the pay guide before the home page. */
data class VestGateData(val needForceGuide: Boolean = false)
