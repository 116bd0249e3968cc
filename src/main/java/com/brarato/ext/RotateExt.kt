package com.brarato.ext

import android.animation.ObjectAnimator
import android.view.View

/**
 * Turns the view once from one angle to another (degrees), e.g. a refresh icon while it fetches.
 */
fun View.rotate(from: Float, to: Float): ObjectAnimator =
    ObjectAnimator.ofFloat(this, "rotation", from, to).apply { start() }
