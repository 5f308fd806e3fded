package com.melrano.count.w452704340b334e029280e38042cab185.common.constants

/** Keys of values the app keeps in SpUtil. */
object SpConstants {
    /** The cached gift configuration of one role. */
    fun giftConfigKey(aiId: Int): String = "gift_config_$aiId"
}
