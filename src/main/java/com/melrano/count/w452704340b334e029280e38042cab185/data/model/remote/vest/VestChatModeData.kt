package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest

/** The chat mode of the account and today's count against the guide's threshold. */
class VestChatModeData(
    val currentMode: Int = 1,
    val vipFreeCount: Int = 0,
    val chatCoinCost: Int = 0,
    val chatCountThreshold: Int = 0,
    val todayChatCount: Int = 0,
    val guideShownToday: Boolean = false,
)
