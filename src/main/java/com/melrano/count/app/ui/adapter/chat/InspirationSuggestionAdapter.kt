/*
 * Shows suggested replies as TextView rows inflated from item_chat_tip, and a tap passes the row's
 * text to onPick. setData only swaps the list, so the caller must notify the adapter afterwards.
 */
package com.melrano.count.app.ui.adapter.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.R

/** Suggested replies; a tap sends the suggestion. */
class InspirationSuggestionAdapter(private val onPick: (String) -> Unit) :
    RecyclerView.Adapter<InspirationSuggestionAdapter.Holder>() {
    private var items: List<String> = emptyList()

    /**
     * Keeps the given list itself and does not notify, so nothing redraws until the caller calls a
     * notify method.
     */
    fun setData(list: List<String>) {
        items = list
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_tip, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        (holder.itemView as TextView).text = items[position]
        // The listener is reset on every bind, so a recycled row reports its current suggestion.
        holder.itemView.setOnClickListener { onPick(items[position]) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
