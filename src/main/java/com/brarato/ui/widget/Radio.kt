package com.brarato.ui.widget

/**
 * One choice of a radio row: its text and whether it is checked.
 */
data class Radio(var name: String, var checked: Boolean) {
    val isChecked: Boolean
        get() = checked
}
