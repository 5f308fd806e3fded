package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square

/** The story chat room entered; 0 when none was made. */
data class StoryEnterData(val roomId: Long = 0)
