/*
 * Describes one payment entrance; selected defaults to false and every text field is nullable.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member

class PayEntranceMethodData(
    val payPlatform: String? = null, val entranceCode: String? = null, val entranceName: String? = null,
    val title: String? = null, val selected: Boolean = false,
)
