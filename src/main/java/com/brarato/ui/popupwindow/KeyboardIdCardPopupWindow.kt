/*
 * A popup that lays twelve keys out in a three-column grid and edits the EditText given by
 * setEditText at its cursor. show does nothing until a field is set; after that it docks the popup
 * at the bottom of that field's root view. Each key inserts its text at the cursor, and the delete
 * key removes the character before the cursor.
 */
package com.brarato.ui.popupwindow

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A keyboard for ID card numbers: the digits, X and delete, typing into the given field.
 */
class KeyboardIdCardPopupWindow(private val context: Context) : PopupWindow(context) {

    private var editText: EditText? = null

    init {
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "X", "0", "删除")
        val grid = GridLayout(context).apply { columnCount = 3 }
        keys.forEach { key ->
            grid.addView(TextView(context).apply {
                text = key
                gravity = Gravity.CENTER
                textSize = 20f
                minHeight = (48 * context.resources.displayMetrics.density).toInt()
                // Setting each key to a third of the screen width makes three keys fill a row.
                minWidth = context.resources.displayMetrics.widthPixels / 3
                setOnClickListener { type(key) }
            })
        }
        contentView = grid
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
    }

    fun setEditText(editText: EditText) = apply { this.editText = editText }

    fun show() {
        val anchor = editText ?: return
        showAtLocation(anchor.rootView, Gravity.BOTTOM, 0, 0)
    }

    private fun type(key: String) {
        val edit = editText ?: return
        val text = edit.text ?: return
        // With no cursor the selection start is -1, so it is raised to 0 and typing goes to the
        // start of the text.
        val start = edit.selectionStart.coerceAtLeast(0)
        if (key == "删除") {
            // At position 0 there is nothing before the cursor, so delete does nothing.
            if (start > 0) text.delete(start - 1, start)
        } else {
            text.insert(start, key)
        }
    }
}
