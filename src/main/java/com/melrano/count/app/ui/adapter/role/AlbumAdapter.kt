/*
 * Binds album pictures into a grid. Each bind loads the image through GlideUtil and shows the lock
 * overlay only for pictures that are not unlocked. Taps go to the OnItemClickListener with the
 * tapped view, the holder's position at that moment and the bound item.
 */
package com.melrano.count.app.ui.adapter.role

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.databinding.ItemAlbumBinding
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.AlbumListData

/** The private album's grid: each picture, a locked one under its lock. */
class AlbumAdapter(private val context: Context) : RecyclerView.Adapter<AlbumAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, data: AlbumListData)
    }

    class Holder(val binding: ItemAlbumBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<AlbumListData> = emptyList()
    private var listener: OnItemClickListener? = null

    /**
     * Replaces the list that getItemCount and onBindViewHolder read from.
     */
    fun setData(list: List<AlbumListData>) {
        items = list
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAlbumBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        GlideUtil.loadImage(context, item.imageUrl, holder.binding.img)
        // Set on every bind, so a recycled cell shows or hides its lock by this item alone.
        holder.binding.lockLayout.isVisible = !item.unlocked
        // bindingAdapterPosition is read when the tap happens, not when the row is bound, so it
        // follows later moves of the holder.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, item) }
    }
}
