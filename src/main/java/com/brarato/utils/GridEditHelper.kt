package com.brarato.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText

/**
 * One character per box: typing moves to the next box, delete in an empty box goes back and
 * clears the previous one. onComplete gets the whole code each time the last empty box is filled.
 */
class GridEditHelper(private val edits: Array<EditText>, private val onComplete: (String) -> Unit) {

    init {
        edits.forEachIndexed { index, editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    if (s.isNullOrEmpty()) return
                    val next = edits.getOrNull(index + 1)
                    if (next != null && next.text.isEmpty()) {
                        next.requestFocus()
                    }
                    val code = edits.joinToString("") { it.text.toString() }
                    if (code.length == edits.size) {
                        onComplete(code)
                    }
                }
            })
            editText.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN
                    && editText.text.isEmpty() && index > 0
                ) {
                    val previous = edits[index - 1]
                    previous.text.clear()
                    previous.requestFocus()
                    true
                } else {
                    false
                }
            }
        }
    }
}
