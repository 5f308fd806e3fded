/*
 * Shows chat bubbles as text cells, marking the equipped one with a check and a locked one with a
 * padlock. The selection is kept as an item reference and is re-found by cosmeticCode whenever the
 * data is replaced, so it survives refreshes. Taps on locked cells go to the locked callback and
 * never change the selection.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatBubbleItemData

/** The bubble grid: a tap selects a bubble; one a member alone may use asks for membership. */
class ChatBubbleAdapter : RecyclerView.Adapter<ChatBubbleAdapter.Holder>() {
    private var items: List<ChatBubbleItemData> = emptyList()
    private var onItem: ((ChatBubbleItemData, Int) -> Unit)? = null
    private var onLocked: (() -> Unit)? = null

    var selectedItem: ChatBubbleItemData? = null
        private set

    fun setOnItemClick(listener: (ChatBubbleItemData, Int) -> Unit) {
        onItem = listener
    }

    fun setOnLockedItemClick(listener: () -> Unit) {
        onLocked = listener
    }

    fun setData(list: List<ChatBubbleItemData>) {
        items = list
        // Carries the selection across a reload: it becomes the item with the same cosmeticCode in
        // the new list, or null if that item is gone.
        selectedItem = list.firstOrNull { it.cosmeticCode == selectedItem?.cosmeticCode }
        notifyDataSetChanged()
    }

    fun isUsing(item: ChatBubbleItemData) = item.equipped

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_tip, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Locked means not owned, not usable and not priced in COIN, so a coin bubble the user
        // lacks stays tappable.
        val locked = !item.owned && !item.usable && item.priceType != "COIN"
        (holder.itemView as TextView).text = item.name.orEmpty() + if (isUsing(item)) " ✓" else if (locked) " 🔒" else ""
        // Compared by reference, which is why setData swaps in the new list's instance.
        holder.itemView.isSelected = item === selectedItem
        holder.itemView.setOnClickListener {
            if (locked) onLocked?.invoke()
            else {
                selectedItem = item
                notifyDataSetChanged()
                onItem?.invoke(item, position)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
