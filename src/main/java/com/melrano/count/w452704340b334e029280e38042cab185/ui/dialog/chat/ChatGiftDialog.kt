/*
 * Lists gifts as buttons in a plain dialog. refreshData rebuilds the column from the same list,
 * reading each gift's lock flag again.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftData
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** The gifts for a role; a locked one is marked and unlocked through the caller. */
open class ChatGiftDialog(context: Context, personaId: String, private val gifts: List<GiftData>?) : PlainDialog(context) {
    private var onClick: ((GiftData) -> Unit)? = null
    /**
     * Kept as a field above the init block, because refreshData needs it to put the heading back
     * after clearing the column.
     */
    private val title = text("送礼物", 18f)

    init {
        refreshData()
    }

    fun setGiftClickListener(listener: (GiftData) -> Unit) {
        onClick = listener
    }

    /** Redraws the list, e.g. after a gift was unlocked. */
    fun refreshData() {
        column.removeAllViews()
        column.addView(title)
        // A null list leaves only the heading and close. A locked gift still reaches the click
        // listener; only its label changes.
        gifts.orEmpty().forEach { gift ->
            button(gift.giftName.orEmpty() + if (gift.lock) " 🔒" else "") { onClick?.invoke(gift) }
        }
        button("关闭") { dismiss() }
    }
}
