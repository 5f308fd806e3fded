package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** gesture: ROCK, SCISSORS or PAPER. */
data class GuessWinePlayRequest(val gameId: String, val gesture: String)
