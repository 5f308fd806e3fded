package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemScenePickRoleBinding

/** The AIs to pick for a new scene; a tap toggles the row's pick, then tells the listener. */
class SceneRoleAdapter(private val mContext: Context) : RecyclerView.Adapter<SceneRoleAdapter.MyHolder>() {
    var data: List<AIDetailsData> = emptyList()
        set(value) {
            field = value
            selectedPositions.clear()
        }
    val selectedPositions = mutableSetOf<Int>()
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyHolder(ItemScenePickRoleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val bean = data[position]
        holder.binding.name.text = bean.aiName
        if (!bean.avatar.isNullOrBlank()) GlideUtil.loadCircleImage(mContext, bean.avatar, holder.binding.avatar)
        val selected = position in selectedPositions
        holder.itemView.isSelected = selected
        holder.binding.check.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            if (!selectedPositions.remove(position)) selectedPositions.add(position)
            notifyItemChanged(position)
            mOnItemClickListener?.onItemClick(it, position, bean)
        }
    }

    override fun getItemCount() = data.size

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?)
    }

    class MyHolder(val binding: ItemScenePickRoleBinding) : RecyclerView.ViewHolder(binding.root)
}
