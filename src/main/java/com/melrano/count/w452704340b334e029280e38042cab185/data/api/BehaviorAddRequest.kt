/*
 * One user behaviour event, with every field as a string, sent as a request body.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class BehaviorAddRequest(
    val behaviorValue: String,
    val behaviorModule: String,
    val behaviorType: String,
    val pageName: String,
    val behaviorDesc: String,
    val behaviorName: String,
    val name: String,
    val referer: String,
    val extend: String
)
