/*
 * Draws the image normally or, with fading on, into an offscreen layer where a vertical gradient
 * mask lowers its alpha towards the bottom edge.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image that can fade out towards its bottom edge (the harem's title art). */
class FadeImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var fadeFromBottom = false
    /**
     * DST_IN keeps the layer's pixels only as far as the mask's alpha, so the gradient's alpha
     * becomes the image's alpha.
     */
    private val maskPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    fun setFadeFromBottom(fade: Boolean) {
        fadeFromBottom = fade
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Draws plainly when fading is off or before layout gives a height; with a zero height the
        // gradient would start and end at the same point.
        if (!fadeFromBottom || height == 0) return super.onDraw(canvas)
        // The layer confines the mask to this image, so DST_IN does not thin whatever lies beneath
        // it on the canvas.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.onDraw(canvas)
        // Opaque over the top half, then fading to nothing at the bottom.
        maskPaint.shader = LinearGradient(0f, height / 2f, 0f, height.toFloat(), 0xFF000000.toInt(), 0, Shader.TileMode.CLAMP)
        // CLAMP holds the end colours beyond the gradient's span, so with a height of 400 rows 0
        // to 200 keep full alpha and alpha falls to zero at row 400.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        canvas.restoreToCount(layer)
    }
}
