/*
 * Gives every item the same gap at its right and bottom, whatever its position in the list.
 */
package com.melrano.count.app.ui.dialog.chat

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Gaps between a list's items: [horizontal] px at the end of each item, [vertical] px below it. */
class SpacesItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Left and top stay 0, so the first row and column sit flush with the list's edges.
        outRect.set(0, 0, horizontal, vertical)
    }
}
