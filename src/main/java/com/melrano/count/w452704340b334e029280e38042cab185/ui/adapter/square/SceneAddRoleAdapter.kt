/*
 * Lists a story's role slots, showing each slot's name, who is cast in it and that actor's avatar.
 * A tap goes to one registered listener with the slot's RoleList. The list is set only through
 * setData, which does not notify the adapter.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.data.model.remote.square.RoleList
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemPlotRoleSlotBinding

/** A story's role slots and who plays each; a tap on a slot asks the listener to cast it. */
class SceneAddRoleAdapter(private val mContext: Context) : RecyclerView.Adapter<SceneAddRoleAdapter.MyHolder>() {
    var dataBean: List<RoleList> = emptyList()
        private set
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setData(list: List<RoleList>?) {
        // A null list becomes an empty one, so the row count is 0.
        dataBean = list.orEmpty()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyHolder(ItemPlotRoleSlotBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val bean = dataBean[position]
        // A slot without a roleName shows its roleId. For example, roleName null with roleId
        // "lead" shows "lead".
        holder.binding.slot.text = bean.roleName ?: bean.roleId
        holder.binding.actor.text = bean.actorDisplayName ?: mContext.getString(R.string.create_plot_empty_slot)
        // A slot whose actorType is null or empty hides its avatar but keeps the avatar's space in
        // the layout.
        holder.binding.avatar.visibility = if (bean.actorType.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        if (!bean.avatarUrl.isNullOrBlank()) GlideUtil.loadCircleImage(mContext, bean.avatarUrl, holder.binding.avatar)
        // The listener gets the bind-time position and the RoleList itself, whose actor fields are
        // mutable.
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, position, bean) }
    }

    override fun getItemCount() = dataBean.size

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RoleList)
    }

    class MyHolder(val binding: ItemPlotRoleSlotBinding) : RecyclerView.ViewHolder(binding.root)
}
