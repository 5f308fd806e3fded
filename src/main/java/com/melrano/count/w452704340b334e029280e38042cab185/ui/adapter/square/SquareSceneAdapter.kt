package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemSquareSceneBinding

/** The square's scenes: name, roles and description; a tap hands the scene to [onClick]. */
class SquareSceneAdapter(private val onClick: (MultiSceneData) -> Unit) :
    RecyclerView.Adapter<SquareSceneAdapter.Holder>() {
    var dataBean: List<MultiSceneData> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSquareSceneBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        holder.binding.name.text = bean.sceneName
        holder.binding.roles.text = bean.roles.orEmpty().joinToString(" · ") { it.aiName.orEmpty() }
        holder.binding.desc.text = bean.description
        holder.itemView.setOnClickListener { onClick(bean) }
    }

    override fun getItemCount() = dataBean.size

    class Holder(val binding: ItemSquareSceneBinding) : RecyclerView.ViewHolder(binding.root)
}
