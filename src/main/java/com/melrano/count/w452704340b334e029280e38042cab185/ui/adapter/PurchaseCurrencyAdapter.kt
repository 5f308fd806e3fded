/*
 * Shows coin packages as cards with a coin count and a price button. The selection is an index set
 * from outside through setSelectedIndex. Taps never change it themselves; they go to two
 * listeners, one for the card and one for the price button.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.R

/** The coin packages: a card per package, its price button buys it. */
class PurchaseCurrencyAdapter : RecyclerView.Adapter<PurchaseCurrencyAdapter.Holder>() {
    private var items: MutableList<CurrencyPackageBean> = mutableListOf()
    /**
     * -1 means nothing is selected, and selected then returns null through getOrNull, as it does
     * for any index past the end of the list.
     */
    private var selectedIndex = -1
    private var onItem: OnItemClickListener? = null
    private var onPrice: OnPriceClickListener? = null

    val selected: CurrencyPackageBean? get() = items.getOrNull(selectedIndex)

    fun setData(list: MutableList<CurrencyPackageBean>) {
        // selectedIndex is kept, so after new data the same position stays highlighted, whatever
        // package it now holds.
        items = list
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItem = listener
    }

    fun setOnPriceClickListener(listener: OnPriceClickListener) {
        onPrice = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_currency_package, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.isSelected = position == selectedIndex
        // The coin count is followed by the coin name, so 60 coins show as "60心动币".
        holder.itemView.findViewById<TextView>(R.id.coin).text = "${item.coin}心动币"
        holder.itemView.findViewById<TextView>(R.id.price).apply {
            text = "¥${item.price}"
            // Both click listeners capture the position from bind time.
            setOnClickListener { onPrice?.onPriceClick(it, position, item) }
        }
        holder.itemView.setOnClickListener { onItem?.onItemClick(it, position, item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int, dataBean: CurrencyPackageBean)
    }

    interface OnPriceClickListener {
        fun onPriceClick(v: View, position: Int, dataBean: CurrencyPackageBean)
    }
}
