package com.melrano.count.app.data.model.remote.chat

import java.io.Serializable

/** An AI role: its config id, name, avatar and gender; in a scene, whether the user has unlocked it. */
data class AIDetailsData(
    val id: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val gender: Int? = null,
    val unlocked: Boolean? = null,
) : Serializable
