package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** Who plays a story's role slot: actorType "USER" or "AI", and the AI's id (the user's own id for USER). */
data class V5StoryRoleBinding(val roleSlotCode: String, val actorType: String, val actorAiId: Int)
