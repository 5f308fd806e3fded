/*
 * Looks for files/fonts/<fontName> on every call without caching, so each TextView builds its own
 * Typeface. A missing path or a directory fails isFile and falls back to FontManager.
 */
package com.melrano.count.app.common.utils

import android.graphics.Typeface
import android.widget.TextView
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import java.io.File

/**
 * Fonts the app downloads into files/fonts/ by name. Nothing is downloaded here: a font not on the
 * device yet leaves the text in the app's bold serif title face.
 */
object RemoteFontManager {
    fun applyFont(textView: TextView, fontName: String) {
        val file = File(textView.context.filesDir, "fonts/$fontName")
        if (file.isFile) textView.typeface = Typeface.createFromFile(file) else FontManager.applyFont(textView, 2)
    }
}
