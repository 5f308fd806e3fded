package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.StoryData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemSquareSceneBinding

/** The square's stories: name and description; a tap hands the story to [onClick]. */
class SquareStoryAdapter(private val onClick: (StoryData) -> Unit) : RecyclerView.Adapter<SquareStoryAdapter.Holder>() {
    var dataBean: List<StoryData> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSquareSceneBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        holder.binding.name.text = bean.storyName
        holder.binding.roles.visibility = View.GONE
        holder.binding.desc.text = bean.description
        holder.itemView.setOnClickListener { onClick(bean) }
    }

    override fun getItemCount() = dataBean.size

    class Holder(val binding: ItemSquareSceneBinding) : RecyclerView.ViewHolder(binding.root)
}
