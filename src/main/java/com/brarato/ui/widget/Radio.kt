package com.brarato.ui.widget

/**
 * One choice of a radio row: its text and whether it is checked.
 */
data class Radio(val name: String, var checked: Boolean)
