package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.message

/** A chat record of the messages tab: the AI, its last message and the user's intimacy with it. */
data class MessageRecordData(
    val aiId: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val lastMessage: String? = null,
    val intimacyValue: Int? = null,
)
