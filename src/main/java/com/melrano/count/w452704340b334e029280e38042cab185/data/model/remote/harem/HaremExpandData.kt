package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

import com.melrano.count.app.data.model.remote.harem.Slots

/** The harem's palaces, as the overview and an expand return them. */
data class HaremExpandData(val slots: List<Slots> = emptyList())
