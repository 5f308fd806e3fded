package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The app's three text faces: 0 regular, 1 bold, 2 the bold serif of titles. */
object FontManager {
    private val faces = arrayOf(
        Typeface.DEFAULT,
        Typeface.DEFAULT_BOLD,
        Typeface.create(Typeface.SERIF, Typeface.BOLD)
    )

    /** Applies the face to a TextView, or to every TextView inside a ViewGroup. */
    fun applyFont(view: View?, type: Int = 0) {
        when (view) {
            is TextView -> view.typeface = faces[type.coerceIn(0, faces.lastIndex)]
            is ViewGroup -> for (i in 0 until view.childCount) applyFont(view.getChildAt(i), type)
        }
    }

    /** Applies to each TextView under view the face its tag names ("0", "1" or "2"); untagged ones keep theirs. */
    fun applyFontByTag(view: View?) {
        when (view) {
            is TextView -> (view.tag as? String)?.toIntOrNull()?.let { applyFont(view, it) }
            is ViewGroup -> for (i in 0 until view.childCount) applyFontByTag(view.getChildAt(i))
        }
    }
}
