package com.melrano.count.app.ui.activity.harem

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.PlotChatActivity

/** The limited dungeon's story room: a story's chat, opened with its "roomId". */
class HaremDungeonChatActivity : PlotChatActivity()
