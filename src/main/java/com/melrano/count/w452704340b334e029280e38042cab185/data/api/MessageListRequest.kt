package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** One entry of the chat list: a role ("system", "details", "user", "assistant") and what it shows. */
data class MessageListRequest(
    val role: String? = null,
    val text: String? = null,
    val msgId: String? = null,
    val imageUrl: String? = null,
    val createTime: Long? = null,
    /** 2: a transfer sent by the user; 3: a transfer answered by the role. */
    val messageType: Int? = null,
    val transferAmount: Double? = null,
    val transferRemark: String? = null,
    val transferReceiveStatus: Int? = null,
)
