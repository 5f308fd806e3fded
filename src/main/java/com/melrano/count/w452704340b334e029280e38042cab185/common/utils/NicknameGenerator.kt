/*
 * Builds a fallback name: id "42" gives "用户42", and null gives "用户0".
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

/** A name for a user who has none, the same for the same id. */
object NicknameGenerator {
    fun generate(userId: String?): String = "用户" + (userId ?: "0")
}
