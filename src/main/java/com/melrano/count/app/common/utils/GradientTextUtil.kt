/*
 * The shader spans only the width of the current text, measured once, so it must be reapplied
 * after the text changes. An empty text still gets a 1-pixel span.
 */
package com.melrano.count.app.common.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/** Colours a text with a left-to-right gradient. */
object GradientTextUtil {
    fun applyPinkGradient(textView: TextView) {
        val width = textView.paint.measureText(textView.text.toString()).coerceAtLeast(1f)
        textView.paint.shader = LinearGradient(
            0f, 0f, width, 0f, Color.parseColor("#FF6FA8"), Color.parseColor("#FF3D7F"), Shader.TileMode.CLAMP
        )
        textView.invalidate()
    }
}
