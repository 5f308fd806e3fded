/*
 * Slows automatic chat scrolling and aligns the target item with the list's top edge.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller
import com.melrano.count.app.ui.activity.ChatActivity

class ChatAutoScrollSmoothScroller(activity: ChatActivity) : LinearSmoothScroller(activity) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // This is 100 ms per inch of screen. At 480 dpi, for example, that gives about 0.21 ms per
        // pixel.
        return 100f / displayMetrics.densityDpi
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
