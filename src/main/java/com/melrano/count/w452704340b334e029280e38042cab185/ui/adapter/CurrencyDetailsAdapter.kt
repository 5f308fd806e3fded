/*
 * Lists coin ledger rows in the order they arrive. setData replaces all rows, while addData
 * appends a page and notifies only the inserted range, so the existing rows keep their views.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemCurrencyDetailsBinding

/** A row of the coin ledger. */
class CurrencyDetailsBean(val id: String, val desc: String, val time: String, val changeAmount: Int, val coinType: String)

class CurrencyDetailsAdapter : RecyclerView.Adapter<CurrencyDetailsAdapter.Holder>() {
    private val data = mutableListOf<CurrencyDetailsBean>()

    fun setData(list: List<CurrencyDetailsBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<CurrencyDetailsBean>) {
        // Captured before adding: with 20 rows and 10 new ones, positions 20 to 29 are reported as
        // inserted.
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCurrencyDetailsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.binding.desc.text = bean.desc
        holder.binding.time.text = bean.time
        // Positive amounts get a plus sign, and zero and negatives print as they are: 5 shows
        // "+5", -3 shows "-3" and 0 shows "0".
        holder.binding.amount.text = if (bean.changeAmount > 0) "+${bean.changeAmount}" else bean.changeAmount.toString()
    }

    override fun getItemCount() = data.size

    class Holder(val binding: ItemCurrencyDetailsBinding) : RecyclerView.ViewHolder(binding.root)
}
