/*
 * Binds ranking rows with a rank number, a nickname, an intimacy value and an avatar, and reports
 * row taps together with the bound item. Missing numbers fall back: the rank to the row's
 * one-based position and the value to 0.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking.RankingData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemIntimacyRankingBinding

/** The users of an AI's intimacy ranking; a user without an avatar gets the default head. */
class IntimacyRankingAdapter(private val mContext: Context) : RecyclerView.Adapter<IntimacyRankingAdapter.Holder>() {
    /**
     * Replaced wholesale by setData.
     */
    private var dataBean: List<RankingData> = emptyList()
    private var listener: OnItemClickListener? = null

    /** [gender] is the AI's; the rows show the users who rank with it. */
    fun setData(list: List<RankingData>, gender: Int) {
        dataBean = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemIntimacyRankingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        // A null rankNo shows the row's position plus one, so the third row shows 3.
        holder.binding.rankNo.text = (bean.rankNo ?: position + 1).toString()
        holder.binding.name.text = bean.userNickname
        holder.binding.value.text = (bean.intimacyValue ?: 0).toString()
        // A null or empty avatar gets the default drawable, which also replaces any image left in
        // a recycled row.
        if (bean.userAvatar.isNullOrEmpty()) holder.binding.avatar.setImageResource(R.drawable.ic_head_img)
        else GlideUtil.loadImage(mContext, bean.userAvatar, holder.binding.avatar)
        // bindingAdapterPosition is read at tap time, so it reflects moves made since binding; it
        // is NO_POSITION while the row is not bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }

    override fun getItemCount() = dataBean.size

    class Holder(val binding: ItemIntimacyRankingBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The item passed is the RankingData bound when the row was last drawn.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RankingData?)
    }
}
