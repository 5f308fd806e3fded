package com.melrano.count.app.data.model.remote.chat

import java.io.Serializable

/** A role's chat details (content/aiAdConfig/get); in a scene, whether the user has unlocked it. */
data class AIDetailsData(
    val id: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val bgImg: String? = null,
    /** 0 male, otherwise female. */
    val gender: Int? = null,
    var intimacyValue: Int = 0,
    val intimacyLevel: Int? = null,
    val introduction: String? = null,
    val openingRemarks: String? = null,
    val exclusiveCallName: String? = null,
    var joinedHarem: Boolean? = null,
    val continueChatPopup: String? = null,
    val unlocked: Boolean? = null,
) : Serializable
