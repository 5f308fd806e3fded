/*
 * Lists the roles that offer sleep stories, each row showing a name and a circular avatar. A tap
 * goes to one registered listener. Rows are inflated with the constructor's context.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.role

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepListData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemSleepBinding

/** The roles that can tell the user a sleep story. */
class SleepAdapter(private val context: Context) : RecyclerView.Adapter<SleepAdapter.Holder>() {
    private var list: List<HaremSleepListData> = emptyList()
    private var listener: OnItemClickListener? = null

    class Holder(val binding: ItemSleepBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, data: HaremSleepListData)
    }

    /**
     * This replaces the list without notifying the adapter, so the caller must trigger a refresh
     * afterwards.
     */
    fun setData(data: List<HaremSleepListData>) {
        list = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSleepBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.binding.name.text = item.aiName
        // A null or blank avatar skips the load, so the image view keeps whatever it already
        // shows.
        if (!item.avatar.isNullOrBlank()) GlideUtil.loadCircleImage(context, item.avatar, holder.binding.avatar)
        // The listener receives the position this row had when it was bound, together with its
        // item.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
    }
}
