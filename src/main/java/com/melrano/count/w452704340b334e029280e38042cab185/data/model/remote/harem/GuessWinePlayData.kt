package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** One round: the role's hand, the result (WIN, LOSE, DRAW for the user) and the role's line. */
data class GuessWinePlayData(val aiGesture: String? = null, val result: String? = null, val text: String? = null)
