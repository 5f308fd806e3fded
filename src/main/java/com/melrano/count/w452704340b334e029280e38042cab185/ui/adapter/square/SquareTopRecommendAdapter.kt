/*
 * Shows a list of PlazaPopularityData items. Each row loads the item's avatar with GlideUtil and
 * shows its aiName in a styled font. The owner supplies items through setData and may register an
 * OnItemClickListener, which receives the tapped view, the position and the item. Rows are
 * inflated from item_square_top_recommend and their views are cached in MyHolder.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.PlazaPopularityData

class SquareTopRecommendAdapter(val mContext: Context) :
    RecyclerView.Adapter<SquareTopRecommendAdapter.MyHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; setData replaces this reference
     * rather than copying the list.
     */
    var dataBean: List<PlazaPopularityData> = ArrayList()

    fun setData(dataBean: List<PlazaPopularityData>) {
        this.dataBean = dataBean
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SquareTopRecommendAdapter.MyHolder =
        MyHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_square_top_recommend, parent, false)
        )

    override fun onBindViewHolder(holder: SquareTopRecommendAdapter.MyHolder, position: Int) {
        val bean = dataBean[position]
        GlideUtil.loadImage(mContext, bean?.avatar, holder.img)
        holder.name.text = bean?.aiName
        FontManager.applyFont(holder.name, 2)
        // The listener is checked at bind time, so rows bound before setOnItemClickListener is
        // called get no click handler until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener {
                mOnItemClickListener!!.onItemClick(it, position, bean)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataBean.size
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: PlazaPopularityData?)
    }

    /**
     * Looks up the image and name views once per inflated row, so binding does not repeat the
     * findViewById calls.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView
        var name : TextView

        init {
            img = itemView.findViewById(R.id.img)
            name = itemView.findViewById(R.id.name)
        }
    }
}
