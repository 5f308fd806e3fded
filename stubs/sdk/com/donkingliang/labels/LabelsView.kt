// Stand-in for the donkingliang LabelsView library: a wrapping flow of TextView labels with
// multi-select. A click toggles a label's selection, restyles it, then calls the click listener.
package com.donkingliang.labels

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The attrs go only to ViewGroup; the library's LabelsView also reads its own XML attributes (text
 * size and colours, backgrounds, spacing, select type), which this stub ignores, fixing 14sp text,
 * 8dp spacing and its own colours.
 */
class LabelsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    fun interface OnLabelClickListener {
        fun onLabelClick(label: TextView, data: Any?, position: Int)
    }

    private val selected = sortedSetOf<Int>()
    private var clickListener: OnLabelClickListener? = null
    private val spacing = dp(8)

    /** Positions of the selected labels, in ascending order. */
    val selectLabels: List<Int> get() = selected.toList()

    fun setLabels(labels: List<String>?) {
        removeAllViews()
        selected.clear()
        labels?.forEachIndexed { position, text ->
            val label = TextView(context).apply {
                this.text = text
                tag = text
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setPadding(dp(14), dp(6), dp(14), dp(6))
                setOnClickListener { toggle(this, position) }
            }
            addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            style(label, false)
        }
    }

    fun setOnLabelClickListener(l: OnLabelClickListener?) {
        clickListener = l
    }

    private fun toggle(label: TextView, position: Int) {
        // Every click toggles multi-select here, while the library's LabelsView by default selects
        // nothing on click until a select type is set, and this stub offers no select type or
        // selection limit.
        val nowSelected = if (position in selected) { selected.remove(position); false } else { selected.add(position); true }
        style(label, nowSelected)
        clickListener?.onLabelClick(label, label.tag, position)
    }

    private fun style(label: TextView, isSelected: Boolean) {
        label.isSelected = isSelected
        label.setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#DDDDDD"))
        label.background = GradientDrawable().apply {
            cornerRadius = dp(14).toFloat()
            setColor(Color.parseColor(if (isSelected) "#796BFF" else "#3A3550"))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val maxLine = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
            else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            if (x > 0 && x + w > maxLine) {
                y += lineHeight + spacing
                x = 0
                lineHeight = 0
            }
            x += w
            widest = maxOf(widest, x)
            x += spacing
            lineHeight = maxOf(lineHeight, h)
        }
        val width = widest + paddingLeft + paddingRight
        val height = y + lineHeight + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(maxOf(width, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(maxOf(height, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxLine = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            val h = child.measuredHeight
            if (x > 0 && x + w > maxLine) {
                y += lineHeight + spacing
                x = 0
                lineHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + w, paddingTop + y + h)
            x += w + spacing
            lineHeight = maxOf(lineHeight, h)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()
}
