package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemPurchaseCurrencyBinding

/** The coin packages in a grid; the selected one is outlined, its price is the buy button. */
class PurchaseCurrencyAdapter : RecyclerView.Adapter<PurchaseCurrencyAdapter.Holder>() {
    private var list: MutableList<CurrencyPackageBean> = mutableListOf()
    private var selectedIndex = -1
    private var itemClickListener: OnItemClickListener? = null
    private var priceClickListener: OnPriceClickListener? = null

    val selected: CurrencyPackageBean? get() = list.getOrNull(selectedIndex)

    class Holder(val binding: ItemPurchaseCurrencyBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int, dataBean: CurrencyPackageBean)
    }

    interface OnPriceClickListener {
        fun onPriceClick(v: View, position: Int, dataBean: CurrencyPackageBean)
    }

    fun setData(data: MutableList<CurrencyPackageBean>) {
        list = data
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        itemClickListener = l
    }

    fun setOnPriceClickListener(l: OnPriceClickListener) {
        priceClickListener = l
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemPurchaseCurrencyBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.binding.coin.text = "${item.coin}心动币"
        holder.binding.price.text = "¥${item.price}"
        holder.binding.root.isSelected = position == selectedIndex
        holder.binding.root.setOnClickListener { itemClickListener?.onItemClick(it, position, item) }
        holder.binding.price.setOnClickListener { priceClickListener?.onPriceClick(it, position, item) }
    }
}
