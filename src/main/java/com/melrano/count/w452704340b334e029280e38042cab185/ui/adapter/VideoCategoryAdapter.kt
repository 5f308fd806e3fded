/*
 * Shows the classroom categories and keeps one index as the selected one, marking that row through
 * the view's selected state. setData sets both the list and the selected index, then redraws all
 * rows. A tap moves the selection itself, redraws only the old and new rows, and then tells the
 * callback.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemVideoCategoryBinding

/** A classroom category; id null is "all". */
data class VideoCategoryBean(val id: Long?, val name: String)

/** The classroom's categories in a row, the selected one marked. */
class VideoCategoryAdapter : RecyclerView.Adapter<VideoCategoryAdapter.Holder>() {
    class Holder(val binding: ItemVideoCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<VideoCategoryBean> = emptyList()
    /**
     * This is an index into items. A value outside 0 until items.size marks no row.
     */
    private var selected = 0
    private var onItemClick: ((VideoCategoryBean, Int) -> Unit)? = null

    fun setData(list: List<VideoCategoryBean>, selectedPosition: Int) {
        items = list
        selected = selectedPosition
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (VideoCategoryBean, Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVideoCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.name.text = item.name
        holder.binding.name.isSelected = position == selected
        // For example, with row 0 selected, tapping row 2 sets selected to 2, rebinds rows 0 and
        // 2, then calls back with row 2's item and 2. Tapping the row that is already selected
        // rebinds it twice and still calls back.
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            val old = selected
            selected = pos
            notifyItemChanged(old)
            notifyItemChanged(pos)
            onItemClick?.invoke(item, pos)
        }
    }
}
