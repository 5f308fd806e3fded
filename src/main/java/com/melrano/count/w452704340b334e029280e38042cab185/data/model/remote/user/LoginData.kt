/*
 * Holds a login result; token is a non-null String defaulting to empty, while the channel ids are
 * nullable.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

data class LoginData(
    val token: String = "",
    val umInit: Boolean = false,
    val channelId: String? = null,
    val subChannelId: String? = null
)
