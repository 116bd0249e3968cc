package com.brarato.ext

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * Opens the dialer with the number filled in (no call permission needed).
 */
fun makeCallByDial(context: Context, phone: String?) = context.dial(phone)

fun Fragment.makeCallByDial(phone: String?) = makeCallByDial(requireContext(), phone)

/**
 * Clips the image to a circle.
 */
fun ImageView.setRound() {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setOval(0, 0, view.width, view.height)
        }
    }
    clipToOutline = true
}
