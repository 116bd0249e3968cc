/*
 * Pins the cursor to the end by overriding every selection change that lands anywhere else.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText whose cursor always stays after the last character.
 */
class EndCursorEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val length = text?.length ?: 0
        // A tap at position 2 in "abcd" is replaced with setSelection(4). That call comes back
        // here with both ends at the length and passes through to the superclass.
        if (selStart != length || selEnd != length) setSelection(length) else super.onSelectionChanged(selStart, selEnd)
    }
}
