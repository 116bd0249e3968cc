package com.brarato.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EditHelper {

    /**
     * Shows a phone number as "138 1234 5678": digits only, at most 11, a space after the 3rd and
     * 7th digit. Callers remove the spaces before use.
     */
    fun watchEditText(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                val digits = s.filter { it.isDigit() }.take(11)
                val formatted = StringBuilder()
                digits.forEachIndexed { index, c ->
                    if (index == 3 || index == 7) formatted.append(' ')
                    formatted.append(c)
                }
                if (formatted.toString() != s.toString()) {
                    // Replacing the text calls this watcher again, which then finds nothing to change.
                    s.replace(0, s.length, formatted)
                    editText.setSelection(editText.text.length)
                }
            }
        })
    }

    /**
     * Typed text is shown at 22sp; an empty field keeps the size from its layout, so the hint does
     * not grow.
     */
    fun editOnSizeChange(editText: EditText) {
        val emptySize = editText.textSize / editText.resources.displayMetrics.scaledDensity
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                editText.textSize = if (s.isNullOrEmpty()) emptySize else 22f
            }
        })
    }
}
