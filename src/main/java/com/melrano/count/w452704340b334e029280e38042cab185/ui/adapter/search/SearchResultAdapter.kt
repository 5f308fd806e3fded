/*
 * Shows search results with a name, description and image. The tapped result goes straight to the
 * constructor's onClick function rather than to a listener interface.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchRecordData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemSearchResultBinding

/** The results of a search; a tap hands the result to [onClick]. */
class SearchResultAdapter(
    private val mContext: Context,
    private val onClick: (SearchRecordData) -> Unit,
) : RecyclerView.Adapter<SearchResultAdapter.Holder>() {
    /**
     * This list is public and settable. Assigning a new list does not notify the adapter, so the
     * caller has to refresh it.
     */
    var dataBean: List<SearchRecordData> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSearchResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        holder.binding.name.text = bean.name
        holder.binding.desc.text = bean.description
        // Glide loads the image through the adapter's context, not the row's.
        GlideUtil.loadImage(mContext, bean.avatar, holder.binding.img)
        // The callback gets only the record, not its position.
        holder.itemView.setOnClickListener { onClick(bean) }
    }

    override fun getItemCount() = dataBean.size

    class Holder(val binding: ItemSearchResultBinding) : RecyclerView.ViewHolder(binding.root)
}
