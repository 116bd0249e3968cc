/*
 * Inflates the bottom-button layout into itself and exposes its tv_click view as mainButton, which
 * setOnMainClick wires to the given action.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.brarato.R

/**
 * The button bar at the bottom of form screens: one full-width primary button.
 */
class BottomButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Nullable because findViewById returns null if the layout has no tv_click view; in that case
     * setOnMainClick does nothing.
     */
    val mainButton: TextView?

    init {
        LayoutInflater.from(context).inflate(R.layout.view_btn_bottom_layout, this, true)
        mainButton = findViewById(R.id.tv_click)
    }

    fun setOnMainClick(action: () -> Unit) {
        mainButton?.setOnClickListener { action() }
    }
}
