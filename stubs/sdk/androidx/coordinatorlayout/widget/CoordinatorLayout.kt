// Stand-in for AndroidX CoordinatorLayout, which the app does not use: SmartRefreshLayout only asks
// whether its content is one (DesignUtil), and without the class it cannot load.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.widget.FrameLayout

/**
 * Unlike AndroidX's CoordinatorLayout, a ViewGroup that runs its children's Behaviors and takes
 * attrs, this stub is a plain FrameLayout with only a Context constructor.
 */
open class CoordinatorLayout(context: Context) : FrameLayout(context)
