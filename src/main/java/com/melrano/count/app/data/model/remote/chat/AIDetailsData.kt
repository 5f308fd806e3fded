package com.melrano.count.app.data.model.remote.chat

/** An AI role as lists show it. */
data class AIDetailsData(val id: Int? = null, val aiName: String? = null, val avatar: String? = null)
