package com.melrano.count.w452704340b334e029280e38042cab185.data.api

// ==================== 故事列表 ====================

data class StoryListRequest(
    val tagIds: List<Int>? = null
)
