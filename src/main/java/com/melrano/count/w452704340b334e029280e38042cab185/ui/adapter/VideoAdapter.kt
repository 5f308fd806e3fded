/*
 * Shows classroom videos as list rows and reports taps to one registered listener. setData
 * replaces the whole list and redraws every row. Each bind fills the title, description and count
 * label, loads the cover, and sets a click handler that passes the row's position and its
 * VideoBean to the listener. Only title, desc, countLabel and cover of a VideoBean are read here.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemVideoBinding

/** A classroom video as the list shows it; orientation 1 portrait, 2 landscape. */
data class VideoBean(
    val id: String,
    val title: String,
    val desc: String,
    val cover: String,
    val duration: String,
    val countLabel: String,
    val tag: String,
    val orientation: Int
)

/** The classroom's videos: cover, title, description and how many are watching. */
class VideoAdapter : RecyclerView.Adapter<VideoAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: VideoBean?)
    }

    class Holder(val binding: ItemVideoBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<VideoBean> = emptyList()
    private var listener: OnItemClickListener? = null

    /**
     * Takes the list by reference and calls notifyDataSetChanged itself, so callers need no
     * separate refresh.
     */
    fun setData(list: List<VideoBean>) {
        items = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.title.text = item.title
        holder.binding.desc.text = item.desc
        holder.binding.count.text = item.countLabel
        // An empty cover string is passed on as null rather than as an empty path.
        GlideUtil.loadImage(holder.itemView.context, item.cover.ifEmpty { null }, holder.binding.cover)
        // The position is read when the tap happens. It is -1 (NO_POSITION) if the row has left
        // the adapter by then.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, item) }
    }
}
