package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** A page of role cards; type "featured" asks for the featured ones only. */
data class AiAdConfigPageRequest(val current: Int, val size: Int, val gender: Int, val type: String)
