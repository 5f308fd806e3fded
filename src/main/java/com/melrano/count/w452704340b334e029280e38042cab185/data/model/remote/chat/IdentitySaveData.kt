package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat

/** The user's exclusive identity with a role: the name it calls the user, persona and relation, and their locks. */
data class IdentitySaveData(
    val exclusiveName: String? = null,
    val bgPersona: String? = null,
    val roleRelation: String? = null,
    val bgPersonaUnlocked: Boolean = false,
    val roleRelationUnlocked: Boolean = false
)
