package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat

/** The chat mode of a role: the one in use and those unlocked (1 normal, 2 unrestricted, 3 love). */
class ChatModeUnlockData(val currentMode: Int = 1, val unlockedModes: List<Int> = listOf(1))
