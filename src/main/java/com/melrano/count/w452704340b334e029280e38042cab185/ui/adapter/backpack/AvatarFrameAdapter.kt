/*
 * Lists avatar frames and tracks the chosen frame as an object, matched to rows by id rather than
 * by position. setData finds that frame again in the new list, so the selection survives a reload.
 * A tap records the frame, redraws every row so the old mark clears, and then calls the callback
 * with the frame and its position.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.backpack

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.backpack.AvatarFrameData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemAvatarFrameBinding

/** The avatar frames in a grid; a tap selects one. */
class AvatarFrameAdapter : RecyclerView.Adapter<AvatarFrameAdapter.Holder>() {
    private var data: List<AvatarFrameData> = emptyList()
    private var onItemClick: ((AvatarFrameData, Int) -> Unit)? = null
    var selectedItem: AvatarFrameData? = null
        private set

    /** New data keeps the selection on the same frame (by id), with its new state. */
    fun setData(list: List<AvatarFrameData>) {
        data = list
        // The selection becomes null if nothing was selected or if no frame in the new list has
        // the old id.
        selectedItem = list.firstOrNull { it.id == selectedItem?.id }
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (AvatarFrameData, Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAvatarFrameBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.binding.name.text = item.name
        // A frame in use gets the first label even if it is also usable. A frame that is neither
        // in use nor usable gets no label.
        holder.binding.state.text = if (item.using) "使用中" else if (item.usable) "已拥有" else ""
        holder.itemView.isSelected = item.id == selectedItem?.id
        holder.itemView.setOnClickListener {
            selectedItem = item
            notifyDataSetChanged()
            onItemClick?.invoke(item, holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount() = data.size

    class Holder(val binding: ItemAvatarFrameBinding) : RecyclerView.ViewHolder(binding.root)
}
