/*
 * Shows one row per palace slot. setData replaces the whole list and redraws every row.
 * onBindViewHolder picks each view's content from the slot's occupied flag: an occupied slot shows
 * its role, avatar and intimacy, and an empty one shows a placeholder. Taps on an empty slot go to
 * the callback set by setOnEmptyPalaceClick.
 */
package com.melrano.count.app.ui.adapter.harem

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.R
import com.melrano.count.app.data.model.remote.harem.Slots
import com.melrano.count.app.databinding.ItemPalaceBinding
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil

/** The palaces: the role living in each with its intimacy, or an empty palace to bring a role into. */
class PalaceAdapter(private val context: Context) : RecyclerView.Adapter<PalaceAdapter.Holder>() {
    /**
     * Replaced wholesale by setData; bind positions index straight into it.
     */
    private var slots: List<Slots> = emptyList()
    /**
     * Stays null until setOnEmptyPalaceClick is called, and a tap then does nothing.
     */
    private var onEmptyPalaceClick: (() -> Unit)? = null

    class Holder(val binding: ItemPalaceBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: List<Slots>) {
        slots = list
        notifyDataSetChanged()
    }

    fun setOnEmptyPalaceClick(listener: () -> Unit) {
        onEmptyPalaceClick = listener
    }

    override fun getItemCount() = slots.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemPalaceBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val slot = slots[position]
        val b = holder.binding
        // Palaces are numbered from 1, so the slot at position 0 is shown as palace 1.
        b.palaceName.text = context.getString(R.string.harem_palace_name, position + 1)
        // The default drawable is set before any Glide load, so a recycled row never keeps the
        // previous slot's picture while loading, or when the avatar is null or blank.
        b.avatar.setImageResource(if (slot.occupied) R.drawable.ic_role_avatar else R.drawable.ic_palace_empty)
        if (slot.occupied && !slot.avatar.isNullOrBlank()) GlideUtil.loadCircleImage(context, slot.avatar, b.avatar)
        b.name.text = if (slot.occupied) slot.aiName else context.getString(R.string.harem_palace_empty)
        // An empty slot gets an empty string, which clears intimacy text left by a recycled
        // occupied row.
        b.intimacy.text = if (slot.occupied) context.getString(R.string.harem_intimacy, slot.intimacyValue) else ""
        // Every row gets a listener, replacing a recycled one; for an occupied slot it does
        // nothing, so only empty palaces reach onEmptyPalaceClick.
        b.root.setOnClickListener { if (!slot.occupied) onEmptyPalaceClick?.invoke() }
    }
}
