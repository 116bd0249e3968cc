/*
 * Supplies the Flutter embedding with a splash screen that is a plain View filled with the given
 * color, or white when none is given. createSplashView creates that view once and caches it, and
 * transitionToFlutter fades the same cached view out over 500 ms before reporting completion.
 */
package com.brarato.flutter.g_faraday

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import io.flutter.embedding.android.SplashScreen

class FaradayColorBaseSplashScreen(private val color: Int?) : SplashScreen {
    private var splashView: View? = null

    override fun createSplashView(context: Context, savedInstanceState: Bundle?): View? {
        // Returning the cached view on repeated calls means the instance that gets faded is the
        // one already shown.
        val alreadyCreated = splashView != null
        return if (alreadyCreated) {
            splashView
        } else {
            splashView = View(context)
            this.splashView!!.setBackgroundColor(this.color ?: Color.WHITE)
            this.splashView
        }
    }

    override fun transitionToFlutter(onTransitionComplete: Runnable) {
        // With no splash view ever created there is nothing to animate, so completion is reported
        // immediately.
        if (this.splashView == null) {
            onTransitionComplete.run()
        } else {
            this.splashView!!
                    .animate()
                    .alpha(0.0f)
                    .setDuration(500L)
                    .setListener(object : AnimatorListenerAdapter() {
                        // Flutter is told the transition is done only after the fade has finished.
                        override fun onAnimationEnd(animation: Animator) {
                            onTransitionComplete.run()
                        }
                    })
        }
    }

}
