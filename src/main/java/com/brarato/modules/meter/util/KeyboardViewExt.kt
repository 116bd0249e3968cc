package com.brarato.modules.meter.util

import android.inputmethodservice.KeyboardView

/**
 * Calls action with each key the keyboard panel sends (primary code and key codes).
 */
fun KeyboardView.onKeyAction(action: (primaryCode: Int, keyCodes: IntArray?) -> Unit) {
    setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray?) = action(primaryCode, keyCodes)
        override fun onPress(primaryCode: Int) {}
        override fun onRelease(primaryCode: Int) {}
        override fun onText(text: CharSequence?) {}
        override fun swipeLeft() {}
        override fun swipeRight() {}
        override fun swipeDown() {}
        override fun swipeUp() {}
    })
}
