/*
 * Tracks live activities in most-recent-first order from lifecycle callbacks. Creating, starting
 * or resuming an activity moves it to the front, and destroying it removes it, so stackTop() gives
 * the activity that came forward most recently. Pause and stop events leave the order unchanged.
 */
package com.brarato.base.context

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 用来进行全局Activity 栈管理
 */
object CTX : Application.ActivityLifecycleCallbacks {
    private val stack: ArrayList<Activity> = ArrayList()

    fun stackTop(): Activity {
        // Throws NoSuchElementException while no activity is being tracked.
        return stack.first()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        replaceStackTop(activity)
    }


    override fun onActivityStarted(activity: Activity) {
        replaceStackTop(activity)
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        replaceStackTop(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {
        popStack(activity)
    }

    /**
     * Removing the activity first means each activity appears in the list only once.
     */
    private fun replaceStackTop(activity: Activity) {
        if (stack.contains(activity)) {
            stack.remove(activity)
        }
        stack.add(0, activity)
    }

    private fun popStack(activity: Activity?) {
        stack.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
