/*
 * Lists pay channels with an icon, a label and a check box. The selection lives in each bean's
 * selected flag rather than in the adapter, and a tap clears every other flag so only the tapped
 * bean stays selected.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemPaymentMethodBinding

/** A pay channel as the payment dialog lists it. */
class PayMethodBean(val payChannel: String, val label: String, @DrawableRes val icon: Int, var selected: Boolean)

/** The pay channels, one selected at a time. */
class PaymentMethodAdapter : RecyclerView.Adapter<PaymentMethodAdapter.Holder>() {
    private var data: MutableList<PayMethodBean> = mutableListOf()
    private var listener: OnItemClickListener? = null
    /**
     * Returns the first flagged bean, or null if none is flagged; if the caller passes several
     * flagged beans, the first one wins.
     */
    val selected: PayMethodBean? get() = data.firstOrNull { it.selected }

    fun setData(list: MutableList<PayMethodBean>) {
        // The caller's list is kept, so the flags on its beans change as the user taps.
        data = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemPaymentMethodBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.binding.icon.setImageResource(bean.icon)
        holder.binding.label.text = bean.label
        holder.binding.check.isChecked = bean.selected
        holder.itemView.setOnClickListener {
            // The identity check leaves only the tapped bean selected, even when two beans hold
            // equal fields.
            data.forEach { it.selected = it === bean }
            notifyDataSetChanged()
            // The listener runs after the flags are updated, so selected already returns this
            // bean.
            listener?.onItemClick(it, holder.bindingAdapterPosition, bean)
        }
    }

    override fun getItemCount() = data.size

    class Holder(val binding: ItemPaymentMethodBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int, dataBean: PayMethodBean)
    }
}
