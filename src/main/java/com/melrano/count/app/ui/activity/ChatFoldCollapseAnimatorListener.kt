/*
 * When a collapse animation ends, turns the fold button back to 0 degrees over 200 ms, undoing the
 * expand listener's 180.
 */
package com.melrano.count.app.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ChatFoldCollapseAnimatorListener(private val foldBtn: View):
AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        foldBtn.animate().rotation(0f).setDuration(200).start()
    }
}
