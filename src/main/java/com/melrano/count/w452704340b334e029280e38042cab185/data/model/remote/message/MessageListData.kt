package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.message

/** A page of chat records, and whether the moments have something unread. */
data class MessageListData(
    val hasMomentUnread: Boolean = false,
    val records: List<MessageRecordData> = emptyList(),
    val total: Int = 0,
)
