/*
 * Shows recharge orders with package name, order number, time, amount with a yuan sign, and
 * status; later pages are appended with a range insert.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemOrderBinding

/** A recharge record. */
class OrderBean(
    val orderNo: String, val packageName: String, val orderId: String, val time: String,
    val amount: String, val statusName: String, val rechargeUserId: String,
)

class OrderListAdapter : RecyclerView.Adapter<OrderListAdapter.Holder>() {
    private var data = mutableListOf<OrderBean>()

    fun setData(list: MutableList<OrderBean>) {
        // The caller's list becomes the backing list, so addData appends into that same list
        // object.
        data = list
        notifyDataSetChanged()
    }

    fun addData(list: List<OrderBean>) {
        // For example, 10 orders plus 5 new ones notify positions 10 to 14.
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.binding.name.text = bean.packageName
        holder.binding.orderNo.text = "订单号：${bean.orderNo}"
        holder.binding.time.text = bean.time
        // The amount is already a string; only the currency sign is added in front.
        holder.binding.amount.text = "¥${bean.amount}"
        holder.binding.status.text = bean.statusName
    }

    override fun getItemCount() = data.size

    class Holder(val binding: ItemOrderBinding) : RecyclerView.ViewHolder(binding.root)
}
