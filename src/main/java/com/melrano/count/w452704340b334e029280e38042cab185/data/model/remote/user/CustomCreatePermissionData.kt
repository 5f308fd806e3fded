package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

/** Whether creating an own role must first be unlocked with ads. */
data class CustomCreatePermissionData(val needUnlock: Boolean = false)
