package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role

/** Whether the role has been invited into the user's moments. */
class MomentsGetData(val invited: Boolean = false)
