/*
 * Fills the whole view with a translucent dark colour, then erases an oval inscribed in the given
 * rectangle, so the screen beneath shows through only there.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A dark mask over the screen with a round hole where the guide points. */
class GuideMaskView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var hole: RectF? = null
    private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

    init {
        // A software layer lets the CLEAR oval punch through to transparency in the view's own
        // buffer instead of leaving a black area.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The hole is in this view's coordinates, and the RectF is kept as passed, not copied.
     */
    fun setHole(rect: RectF) {
        hole = rect
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.parseColor("#B3000000"))
        hole?.let { canvas.drawOval(it, clear) }
    }
}
