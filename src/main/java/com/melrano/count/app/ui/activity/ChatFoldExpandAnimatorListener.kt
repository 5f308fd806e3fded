/*
 * Runs once an expand animation ends: resets the root's size and turns the fold button over.
 */
package com.melrano.count.app.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class ChatFoldExpandAnimatorListener(private val root: FrameLayout,private val foldBtn: View):AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // After expanding, the width fills the parent and the height follows the content.
        root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The layout params are changed in place, so a layout pass must be asked for or the new
        // size is not applied.
        root.requestLayout()
        // Rotates to 180 degrees over 200 ms; the collapse listener turns it back to 0.
        foldBtn.animate().rotation(180f).setDuration(200).start()
    }
}
