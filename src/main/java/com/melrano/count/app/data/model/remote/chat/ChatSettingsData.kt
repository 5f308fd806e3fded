/*
 * The style getters return the bubble codes unchanged, so a missing code gives null; every field
 * defaults to null when the server omits it.
 */
package com.melrano.count.app.data.model.remote.chat

import java.io.Serializable

/** A role's chat settings: background music and the two bubble styles. */
data class ChatSettingsData(
    val backgroundMusicUrl: String? = null,
    val backgroundMusicEnabled: Boolean? = null,
    val aiBubbleCode: String? = null,
    val userBubbleCode: String? = null,
) : Serializable {
    fun aiBubbleStyle(): String? = aiBubbleCode
    fun userBubbleStyle(): String? = userBubbleCode
}
