/*
 * A single shared instance animates a view's layout height with a ValueAnimator. The view is made
 * visible before it opens and set to GONE after it closes.
 */
package com.brarato.ui.widget

import android.animation.ValueAnimator
import android.view.View

/**
 * Opens a panel by growing its height from 0 and closes it by shrinking it back and hiding it.
 */
class DropAnim private constructor() {

    fun animateOpen(view: View, height: Int, onEnd: () -> Unit) {
        view.visibility = View.VISIBLE
        // Opening always starts from height 0, whatever the view's current height.
        animate(view, 0, height) { onEnd() }
    }

    fun animateClose(view: View) {
        // Closing starts from the view's current height, for example from 300 px down to 0, and
        // then hides the view.
        animate(view, view.height, 0) { view.visibility = View.GONE }
    }

    private fun animate(view: View, from: Int, to: Int, onEnd: () -> Unit) {
        val animator = ValueAnimator.ofInt(from, to)
        animator.addUpdateListener {
            // The params are assigned back on every frame so the view lays itself out at the new
            // height.
            view.layoutParams = view.layoutParams.apply { height = it.animatedValue as Int }
        }
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) = onEnd()
        })
        animator.start()
    }

    companion object {
        private val instance = DropAnim()

        fun getInstance() = instance
    }
}
