/*
 * Keeps a cached fog bitmap (the content picture stretched to the view under a translucent wash)
 * and erases it along the finger's path with a clearing brush. The bitmap is built lazily at the
 * current size and dropped on resize or new content, which brings back any wiped areas. The start
 * callback fires on the first touch-down only; each finger lift samples the fog and reports the
 * reveal once from 60 percent cleared. While drops run, every frame moves five circles down and
 * schedules the next frame.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Fog over a picture (the bath scene): the picture drawn pale and misty, with drops sliding down.
 * A finger wipes the fog away where it passes; once most of it is gone the view says it is revealed.
 */
class FogView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var content: Bitmap? = null
    private var fog: Bitmap? = null
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // The brush is 48 dp wide, so 144 px on a density-3 screen, and round caps make taps and
        // joins between segments circular.
        strokeWidth = 48f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private val dropPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99FFFFFF.toInt() }
    private var lastX = 0f
    private var lastY = 0f
    private var onWipeStart: (() -> Unit)? = null
    private var onRevealed: (() -> Unit)? = null
    /**
     * Never reset, so onWipeStart fires at most once for this view, even after setContentBitmap.
     */
    private var wiping = false
    /**
     * Reset by setContentBitmap, so a new picture can be revealed and reported again.
     */
    private var revealed = false
    private var dropsRunning = false
    private var dropY = 0f

    fun setContentBitmap(bitmap: Bitmap?) {
        content = bitmap
        // Dropping the cached fog makes fogBitmap rebuild it from the new picture, which restores
        // any area already wiped.
        fog = null
        revealed = false
        invalidate()
    }

    fun setOnWipeStart(listener: () -> Unit) {
        onWipeStart = listener
    }

    fun setOnRevealed(listener: () -> Unit) {
        onRevealed = listener
    }

    fun startSlideDroplets() {
        dropsRunning = true
        // Starts the frame loop in onDraw, which posts the next frame while dropsRunning is true;
        // stopSlideDroplets ends it at the following frame.
        postInvalidateOnAnimation()
    }

    fun stopSlideDroplets() {
        dropsRunning = false
    }

    /** The fog, made at the view's size: the picture under a white mist. */
    private fun fogBitmap(): Bitmap? {
        // Returns null until the view has a size, since createBitmap rejects zero dimensions;
        // onDraw then draws nothing and touches are declined.
        if (width == 0 || height == 0) return null
        fog?.let { return it }
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        // With no content the fog is just the wash over a transparent bitmap; the picture is
        // stretched to the view's exact size, not cropped.
        content?.let { c.drawBitmap(it, null, Rect(0, 0, width, height), null) }
        c.drawColor(0xD0E8EEF2.toInt())
        fog = b
        return b
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The old fog no longer fits, so it and its wiped areas are rebuilt at the next draw or
        // touch.
        fog = null
    }

    override fun onDraw(canvas: Canvas) {
        fogBitmap()?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        if (dropsRunning) {
            // dropY moves 6 px per frame and wraps at the height, which coerceAtLeast(1) keeps
            // positive before layout. Drop i sits at i sixths of the width and i times 97 px
            // lower, so with height 800 and dropY 0 drop 3 is at y 291.
            dropY = (dropY + 6f) % height.coerceAtLeast(1)
            for (i in 1..5) canvas.drawCircle(width * i / 6f, (dropY + i * 97f) % height.coerceAtLeast(1), 6f, dropPaint)
            postInvalidateOnAnimation()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false without a fog bitmap declines the gesture, so no further events of it
        // arrive.
        val b = fogBitmap() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!wiping) {
                    wiping = true
                    onWipeStart?.invoke()
                }
                lastX = event.x
                lastY = event.y
                // A single point clears a round spot, so a tap that never moves still wipes.
                Canvas(b).drawPoint(lastX, lastY, clearPaint)
            }
            MotionEvent.ACTION_MOVE -> {
                // Each segment joins the previous point to the current one, so the trail stays
                // continuous however far the finger moves between events.
                Canvas(b).drawLine(lastX, lastY, event.x, event.y, clearPaint)
                lastX = event.x
                lastY = event.y
            }
            // The share is checked only on lift, not on every move, because each check reads 400
            // pixels.
            MotionEvent.ACTION_UP -> if (!revealed && clearedShare(b) >= REVEAL_SHARE) {
                revealed = true
                onRevealed?.invoke()
            }
        }
        invalidate()
        return true
    }

    /** The share of the fog wiped away, sampled on a 20 x 20 grid. */
    private fun clearedShare(b: Bitmap): Float {
        var clear = 0
        for (i in 0 until 20) for (j in 0 until 20) {
            // A sample counts only when fully transparent; 250 clear samples give 0.625, which
            // reaches REVEAL_SHARE.
            if (Color.alpha(b.getPixel(b.width * i / 20, b.height * j / 20)) == 0) clear++
        }
        return clear / 400f
    }

    private companion object {
        const val REVEAL_SHARE = 0.6f
    }
}
