package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

/** A finger-guessing drinking game begun: its id and the role's opening line. */
data class GuessWineStartData(val gameId: String? = null, val intro: String? = null)
