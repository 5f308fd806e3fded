package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemSelectRoleChipBinding

/** The roles picked for a new scene, as chips; the screen adds to and removes from [dataBean]. */
class SelectRoleAdapter(private val mContext: Context) : RecyclerView.Adapter<SelectRoleAdapter.MyHolder>() {
    val dataBean = mutableListOf<AIDetailsData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyHolder(ItemSelectRoleChipBinding.inflate(LayoutInflater.from(mContext), parent, false))

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.binding.name.text = dataBean[position].aiName
        holder.binding.name.isSelected = true
    }

    override fun getItemCount() = dataBean.size

    class MyHolder(val binding: ItemSelectRoleChipBinding) : RecyclerView.ViewHolder(binding.root)
}
