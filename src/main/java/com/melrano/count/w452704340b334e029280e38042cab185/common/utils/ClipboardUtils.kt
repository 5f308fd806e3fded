/*
 * Reads and writes plain text on the system clipboard.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {
    fun getClipText(context: Context): String? {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = cm.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // Null when there is no clipboard service, no clip or an empty clip. coerceToText turns
        // items that are not text into text.
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }

    fun clip(context: Context, text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
