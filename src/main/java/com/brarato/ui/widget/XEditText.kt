/*
 * Provides an EditText that is always focusable and opens the soft keyboard on focus. It also
 * reports the cut, copy and paste context-menu actions to optional callbacks.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

class XEditText : AppCompatEditText {
    constructor(context: Context) : this(context, null) { }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) { }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isFocusable = true
        isFocusableInTouchMode = true
        showSoftInputOnFocus = true
    }

    /**
     * Each callback stays null until registered, and a later registration replaces the earlier
     * one.
     */
    private var onCopy: (() -> Unit)? = null
    private var onCut: (() -> Unit)? = null
    private var onPaste: (() -> Unit)? = null

    fun onCopy(onCopy: () -> Unit) {
        this.onCopy = onCopy
    }

    fun onCut(onCut: () -> Unit) {
        this.onCut = onCut
    }

    fun onPaste(onPaste: () -> Unit) {
        this.onPaste = onPaste
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // The default action runs first, so each callback sees the text after the cut, copy or
        // paste. Callbacks fire whatever super returned, and that result is passed back unchanged.
        val consumed = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.cut -> onCut?.invoke()
            android.R.id.copy -> onCopy?.invoke()
            android.R.id.paste -> onPaste?.invoke()
        }
        return consumed
    }

}
