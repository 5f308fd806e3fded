/*
 * Normalises server time text to one layout.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

/** Times as the server sends them ("yyyy-MM-dd HH:mm:ss", or ISO with a T). */
object TimeUtil {
    /** "yyyy-MM-dd HH:mm:ss"; throws on text that is no such time. */
    fun formatToFullDateTime(time: String?): String {
        // T becomes a space, and only the first 19 characters are kept, dropping fractions and
        // zone.
        val t = time!!.replace('T', ' ').take(19)
        // Parsed only to reject bad text.
        java.time.LocalDateTime.parse(t, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        return t
    }
}
