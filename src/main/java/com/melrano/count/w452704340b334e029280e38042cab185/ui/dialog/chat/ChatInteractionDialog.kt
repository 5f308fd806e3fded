package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftData

/** The punishment games for a role (the list of its gender); a locked one is unlocked through the caller. */
class ChatInteractionDialog(context: Context, gender: Int, aiId: String, games: List<GiftData>?) :
    ChatGiftDialog(context, aiId, games)
