/*
 * Shows full-screen guide popups made of one image and one or two text buttons, either over an
 * activity's decor view or over a fragment's view. Each public method inflates the layout through
 * getView, builds the window through showPopupWindow, then binds the image, the button texts and
 * the click handlers to the same window. Activity variants show the window after a 500 ms delay,
 * and fragment variants show it at once. In both cases the window is shown only if the anchor view
 * has a window token at that moment; otherwise nothing appears.
 */
package com.brarato.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.matchParent
import com.brarato.ext.setVisible
import kotlinx.android.synthetic.main.popupwindow_guide.view.*

class GuideHelper {
    // Returns the window so the caller can dismiss it early; it may not be visible yet because
    // showing is posted 500 ms later. paddingTop pushes the image down, and rightClickListener
    // runs after the window is dismissed.
    fun showSingle(activity: Activity, @DrawableRes resId: Int, btnText: String = "我知道了", paddingTop: Int = 0, rightClickListener: (() -> Unit)? = null): PopupWindow {
        val popupView = getView(activity)
        val popupWindow = showPopupWindow(popupView, activity.window.decorView, false)
        popupView.apply {
            img.setPadding(0, paddingTop, 0, 0)
            img.setImageResource(resId)
            leftTxt.setVisible(false)
            rightTxt.text = btnText
            rightTxt.setOnClickListener {
                popupWindow.dismiss()
                rightClickListener?.invoke()
            }
        }
        return popupWindow
    }

    // Does nothing when the fragment has no activity; fragment.view!! throws if the fragment's
    // view has not been created yet.
    fun showSingle(fragment: Fragment, @DrawableRes resId: Int, btnText: String = "我知道了", paddingTop: Int = 0) {
        fragment.activity?.let {
            val popupView = getView(it)
            val popupWindow = showPopupWindow(popupView, fragment.view!!, true)
            popupView.apply {
                img.setPadding(0, paddingTop, 0, 0)
                img.setImageResource(resId)
                leftTxt.setVisible(false)
                rightTxt.text = btnText
                rightTxt.setOnClickListener {
                    popupWindow.dismiss()
                }
            }
        }
    }

    // The right button runs method before dismissing, while the left button only dismisses.
    fun show(activity: Activity, @DrawableRes resId: Int, leftText: String, rightText: String, method: (() -> Unit)? = null) {
        val popupView = getView(activity)
        val popupWindow = showPopupWindow(popupView, activity.window.decorView, false)
        popupView.apply {
            img.setImageResource(resId)
            leftTxt.text = leftText
            rightTxt.text = rightText
            leftTxt.setOnClickListener { popupWindow.dismiss() }
            rightTxt.setOnClickListener {
                method?.invoke()
                popupWindow.dismiss()
            }
        }
    }

    // Same two-button behaviour as the activity variant, but the window is shown immediately over
    // the fragment's view and skipped if the fragment is detached.
    fun show(fragment: Fragment, @DrawableRes resId: Int, leftText: String, rightText: String, method: (() -> Unit)? = null) {
        fragment.activity?.let {
            val popupView = getView(it)
            val popupWindow = showPopupWindow(popupView, fragment.view!!, true)
            popupView.apply {
                img.setImageResource(resId)
                leftTxt.text = leftText
                rightTxt.text = rightText
                leftTxt.setOnClickListener { popupWindow.dismiss() }
                rightTxt.setOnClickListener {
                    method?.invoke()
                    popupWindow.dismiss()
                }
            }
        }
    }

    // Every popup gets its right button coloured with the theme's primary colour, before any
    // caller binds text or listeners.
    private fun getView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.popupwindow_guide, null).apply {
            rightTxt.setTextColor(ThemeCache.getPrimary())
        }
    }

    private fun showPopupWindow(popupView: View, anchorView: View, immediately: Boolean): PopupWindow {
        // The window fills the screen and is focusable, and animationStyle 0 turns its show and
        // hide animation off.
        val popupWindow = PopupWindow(popupView, matchParent(), matchParent(), true)
        popupWindow.animationStyle = 0

        // A null windowToken means the anchor is not attached to a window; the show is silently
        // skipped, but the unshown window is still returned.
        if (immediately) {
            anchorView.windowToken?.run {
                popupWindow.showAtLocation(anchorView, Gravity.START, 0, 0)
            }
        } else {
            // Handler() binds to the calling thread's looper, so the activity variants must be
            // called on a thread that has one, such as the main thread; the window token is
            // checked only once the delay has passed.
            Handler().postDelayed({
                anchorView.windowToken?.run {
                    popupWindow.showAtLocation(anchorView, Gravity.START, 0, 0)
                }
            }, 500L)
        }
        return popupWindow
    }

}
