package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock

/** One way to unlock: methodCode "AD" (adCount reward ads) or "COIN" (coinCost coins); disabledReasonCode says why not. */
data class V5UnlockOptionData(
    val methodCode: String = "",
    val optionCode: String = "",
    val enabled: Boolean = false,
    val disabledReasonCode: String? = null,
    val adCount: Int = 0,
    val coinCost: Int = 0
)
