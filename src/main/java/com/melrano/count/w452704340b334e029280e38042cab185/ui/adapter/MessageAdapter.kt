/*
 * Binds chat records with the role's name, last message, intimacy and avatar. The listener
 * receives row taps and taps on the row's ad button separately, each with the bound record.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.message.MessageRecordData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemMessageBinding

/** The chat records: a row opens the chat; its button raises intimacy by an ad. */
class MessageAdapter(private val activity: Activity) : RecyclerView.Adapter<MessageAdapter.Holder>() {
    /**
     * setData clears and refills this list, and addData appends to it.
     */
    private val dataBean = mutableListOf<MessageRecordData>()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<MessageRecordData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    fun addData(list: List<MessageRecordData>) {
        dataBean.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        holder.binding.name.text = bean.aiName
        holder.binding.content.text = bean.lastMessage
        // A null intimacy shows 0.
        holder.binding.intimacy.text = "亲密度 ${bean.intimacyValue ?: 0}"
        // Images load with the activity as the context.
        GlideUtil.loadImage(activity, bean.avatar, holder.binding.avatar)
        // The position is read when the row is tapped, not when it is bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
        // The ad button reports only the record, without a view or position.
        holder.binding.lookAds.setOnClickListener { listener?.lookAds(bean) }
    }

    override fun getItemCount() = dataBean.size

    class Holder(val binding: ItemMessageBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MessageRecordData?)
        fun lookAds(dataBean: MessageRecordData?)
    }
}
