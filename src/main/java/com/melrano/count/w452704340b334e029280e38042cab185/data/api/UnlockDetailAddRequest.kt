/*
 * Request body recording an ad unlock; a null trigger is left out of the JSON.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class UnlockDetailAddRequest(val aiId: String, val adType: String, val otherParam: String, val adTiming: String, val trigger: String? = null)
