/*
 * Binds ranking role cards with name, introduction and cover image, and reports taps with the
 * bound record. setData replaces the records and addData appends them, while getDataBean exposes
 * the same list the adapter draws from.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.RecordsData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemRankingBinding

/** The ranking grid's role cards. */
class RankingAdapter(private val mContext: Context) : RecyclerView.Adapter<RankingAdapter.Holder>() {
    private val dataBean = mutableListOf<RecordsData>()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<RecordsData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    fun addData(list: List<RecordsData>) {
        dataBean.addAll(list)
    }

    /**
     * Returns the live backing list under a read-only type, so it changes with later setData and
     * addData calls; despite the nullable type it is never null.
     */
    fun getDataBean(): List<RecordsData>? = dataBean

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemRankingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        holder.binding.name.text = bean.aiName
        holder.binding.desc.text = bean.introduction
        GlideUtil.loadImage(mContext, bean.avatar, holder.binding.img)
        // The position is read when the card is tapped, not when it is bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }

    override fun getItemCount() = dataBean.size

    class Holder(val binding: ItemRankingBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A tap from a bound card always passes that card's record, never null.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RecordsData?)
    }
}
