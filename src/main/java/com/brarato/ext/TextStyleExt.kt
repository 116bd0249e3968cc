/*
 * Switches a TextView between the default and the default bold typeface.
 */
package com.brarato.ext

import android.graphics.Typeface
import android.widget.TextView

fun TextView.setBold(bold: Boolean) {
    typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
}
