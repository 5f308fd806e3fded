/*
 * Checks whether a device id can be used. For example, "0000-0000" fails and "00a1" passes.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

object DeviceUtil {
    /** A device id is usable when it is not blank and not all zeros and dashes (a blocked id). */
    fun isValidIdentity(id: String?): Boolean =
        !id.isNullOrBlank() && id.any { it != '0' && it != '-' }
}
