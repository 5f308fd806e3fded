/*
 * Lays out one image per banner side by side in a horizontally scrolling row, sizes each to the
 * visible width, loads its picture by URL and passes the banner behind a tapped image to the
 * registered listener.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.BannerConfigData

/** A row of banners that scrolls sideways; a tap reports its banner. */
class BannerView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    /**
     * The scroll view's only child, because a HorizontalScrollView takes a single direct child;
     * every banner image goes into this row instead.
     */
    private val row = LinearLayout(context)
    private var listener: ((BannerConfigData) -> Unit)? = null

    init {
        addView(row)
    }

    /**
     * Replaces all banners at once, and an empty list leaves an empty row. Each image is as wide
     * as the screen minus this view's horizontal padding, so 1080 px with 16 px on each side gives
     * 1048 px.
     */
    fun setData(list: List<BannerConfigData>) {
        row.removeAllViews()
        val width = resources.displayMetrics.widthPixels - paddingLeft - paddingRight
        for (banner in list) {
            val image = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(0xFF3B6E8F.toInt())
                // The listener is read at tap time, so one set after setData still receives the
                // taps.
                setOnClickListener { listener?.invoke(banner) }
            }
            row.addView(image, LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT))
            GlideUtil.loadImage(context, banner.imageUrl, image)
        }
    }

    fun setOnBannerClickListener(listener: (BannerConfigData) -> Unit) {
        this.listener = listener
    }
}
