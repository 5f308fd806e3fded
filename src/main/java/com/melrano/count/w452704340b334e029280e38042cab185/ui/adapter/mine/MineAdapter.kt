/*
 * Lists the roles the user created, showing each role's name and avatar. Taps go to one registered
 * listener with the row position and the role.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.MyRoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemMineRoleBinding

/** The roles the user created, in a horizontal list. */
class MineAdapter(private val mContext: Context) : RecyclerView.Adapter<MineAdapter.Holder>() {
    var dataBean: List<MyRoleListData> = emptyList()
        private set
    private var listener: OnItemClickListener? = null

    /**
     * This only replaces the list and does not notify the adapter. The caller must call a notify
     * method for the rows to change.
     */
    fun setData(list: List<MyRoleListData>) {
        dataBean = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemMineRoleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        holder.binding.name.text = bean.aiName
        // Glide loads through the context given to the constructor, not through the row view's
        // context.
        GlideUtil.loadImage(mContext, bean.avatar, holder.binding.avatar)
        // The position is read from bindingAdapterPosition at tap time, while the role is the one
        // bound to this row.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }

    override fun getItemCount() = dataBean.size

    class Holder(val binding: ItemMineRoleBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MyRoleListData?)
    }
}
