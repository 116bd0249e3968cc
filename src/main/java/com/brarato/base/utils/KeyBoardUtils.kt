/*
 * Shows or hides the soft keyboard through InputMethodManager, and infers whether the keyboard is
 * visible from changes in the window's visible height. onKeyboardChange compares the visible frame
 * height on each layout pass with a stored baseline and reports only jumps of more than 200
 * pixels.
 */
package com.brarato.base.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.openKeyboard() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.showSoftInput(this, 0)
}

fun EditText.closeKeyboard() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(this.windowToken, 0)
}

/** 监听键盘弹起 */
fun Window.onKeyboardChange(listener: (Boolean) -> Unit) {
    var rootViewVisibleHeight = 0
    val rect = Rect()
    val gloableLis = ViewTreeObserver.OnGlobalLayoutListener {
        decorView.getWindowVisibleDisplayFrame(rect)
        val visibleHeight = rect.height()
        // The first layout pass only records the baseline and reports nothing.
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }

        //根视图显示高度变小超过200，可以看作软键盘显示了
        if (rootViewVisibleHeight - visibleHeight > 200) {
            listener.invoke(true)
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }

        //根视图显示高度变大超过200，可以看作软键盘隐藏了
        if (visibleHeight - rootViewVisibleHeight > 200) {
            listener.invoke(false)
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }

    }
    decorView.viewTreeObserver.addOnGlobalLayoutListener(gloableLis)
}

object KeyBoardUtils {
    fun openKeyboard(context: Context, editText: EditText) {
        editText.openKeyboard()
    }

    /**
     * view may be any view of the window, not only an EditText.
     */
    fun closeKeyboard(context: Context, view: View) {
        // Any attached view of the window works, because only its window token is used.
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
