/*
 * A group id is a random UUID without dashes, so 32 hex digits; a fallback request id is "ks",
 * then the current milliseconds, then a random number from 1000 to 9999.
 */
package com.melrano.count.app.ad

import java.util.UUID

object AdIdGenerator {
    /** One id for a group of ads the user watches towards one goal. */
    fun generateIdForAdGroupId(): String = UUID.randomUUID().toString().replace("-", "")

    /** A request id for an ad whose network gave none. */
    fun generateIdForKS(): String = "ks" + System.currentTimeMillis() + (1000..9999).random()
}
