// Stand-in for Material's AppBarLayout, which the app does not use: SmartRefreshLayout only looks for
// one inside a CoordinatorLayout content (DesignUtil), and without the class it cannot load.
package com.google.android.material.appbar

import android.content.Context
import android.widget.LinearLayout

open class AppBarLayout(context: Context) : LinearLayout(context) {
    private val listeners = mutableListOf<OnOffsetChangedListener>()

    /**
     * Always 0; Material sums its scrollable children's heights.
     */
    open fun getTotalScrollRange(): Int = 0

    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        listeners += listener
    }

    fun interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }
}
