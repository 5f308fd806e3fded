package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** The device's ids; the server finds or creates the user they name. */
data class LoginByIdentityRequest(
    val adId: String,
    val oaid: String,
    val umid: String,
    val boxId: String,
    val channel: String,
    val firstOpen: Boolean
)
