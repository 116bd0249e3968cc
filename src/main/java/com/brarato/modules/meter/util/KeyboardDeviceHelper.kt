/*
 * Drives a custom numeric keyboard panel inside an activity and resizes a RecyclerView so the list
 * and the panel share the screen. Heights are captured once at construction, and later calls
 * derive the list height from them. The list shrinks when the panel opens and grows back when it
 * closes. Key presses from the KeyboardView are written into an EditText passed to setOnKeyChange.
 * Special keys and buttons forward to listeners registered through the setters.
 */
package com.brarato.modules.meter.util

import android.app.Activity
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.findColor
import com.brarato.ui.widget.DropAnim
import com.brarato.utils.FlashUtils

class KeyboardDeviceHelper(private val activity: Activity, private val recyclerView: RecyclerView) {

    /**
     * The keyboard view is required, because init configures it without a null check. The other
     * views are nullable, and each use of them is skipped if the layout lacks them.
     */
    private val keyboardView by lazy {
        activity.findViewById<KeyboardView>(R.id.keyboard_view_device)
    }

    private val imgHide: ImageView? by lazy {
        activity.findViewById<ImageView>(R.id.img_hide)
    }

    private val imgZhi: ImageView? by lazy {
        activity.findViewById<ImageView>(R.id.img_zhi)
    }
    private val openFlashlight: TextView? by lazy {
        activity.findViewById<TextView>(R.id.open_flashlight)
    }
    private val tvUse: TextView? by lazy {
        activity.findViewById<TextView>(R.id.tv_use)
    }
    private val custom: LinearLayout? by lazy {
        activity.findViewById<LinearLayout>(R.id.custom)
    }

    private var recyclerViewHeight: Int = 0          // 列表默认高度
    private var variableViewHeight: Int = 0          // 设置主页面的高度
    private var customKeyboardHeight: Int = 0        //自定义键盘的高度

    private var onHiddenListener: (() -> Unit)? = null
    private var onPushListener: (() -> Unit)? = null

    /**
     * These are internal so the same module can set them directly, as well as through
     * setOnMoveUpListener and setOnMoveDownListener.
     */
    internal var onMoveDownListener: (() -> Unit)? = null
    internal var onMoveUpListener: (() -> Unit)? = null

    init {
        val keyboardNumber: Keyboard = Keyboard(activity, R.xml.keyboard_numbers)
        keyboardView.apply {
            isEnabled = true
            keyboard = keyboardNumber
            isPreviewEnabled = false
        }

        // The hide button notifies onHiddenListener, while the keyboard's cancel key only hides
        // the panel.
        imgHide?.setOnClickListener {
            hideKeyboard()
            onHiddenListener?.invoke()
        }
        openFlashlight?.setOnClickListener {
            FlashUtils.switch(activity as FragmentActivity)
            val close = activity.getString(R.string.flashlight_close)
            val open = activity.getString(R.string.flashlight_open)
            // The label is chosen after switching, so it names the next action: with the light now
            // off, the open text is shown.
            setLightText(if (!FlashUtils.isLightOn()) open else close)
        }
        imgZhi?.setOnClickListener {
            onPushListener?.invoke()
        }

        // The height is read once here, so it is 0 unless the list has been laid out before this
        // helper is built.
        recyclerViewHeight = recyclerView.height
        variableViewHeight = recyclerViewHeight
        // The keyboard height adds 63dp to the keyboard's own height. For example, a 600px
        // keyboard at density 3 gives 189 + 600 = 789px.
        customKeyboardHeight = getDp(63) + keyboardNumber.height
    }

    /**
     * A hidden bar adds 38dp to the base list height; for example, 1000px at density 2 gives
     * 1076px. The list is then sized for a closed panel, even if the panel is open.
     */
    fun setVariableViewHeight(isVisible: Boolean) {
        variableViewHeight = recyclerViewHeight
        if (!isVisible) {
            variableViewHeight += getDp(38)
        }
        possiblyResizeChildOfContent(true)
    }

    fun setInputValue(value: String?) {
        tvUse?.apply {
            // A null or empty value shows the placeholder text in the dimmed color.
            text = if (value.isNullOrEmpty()) "请输入" else value
            setTextColor(
                if (value.isNullOrEmpty()) findColor(R.color.white30) else findColor(R.color.white)
            )
        }
    }

    fun setLightText(string: String) {
        openFlashlight?.text = string
    }

    fun setKeyIcon(drawable: Drawable?) {
        imgZhi?.setImageDrawable(drawable)
    }

    /**
     * With isHide true the list gets the full variable height. Otherwise the keyboard height is
     * subtracted, for example 1076 − 789 = 287px. Reassigning layoutParams makes the view lay out
     * again.
     */
    private fun possiblyResizeChildOfContent(isHide: Boolean) {
        val layoutParams = recyclerView.layoutParams
        if (isHide) {
            if (layoutParams.height != variableViewHeight) {
                layoutParams.height = variableViewHeight
            }
        } else {
            if (layoutParams.height != variableViewHeight - customKeyboardHeight) {
                layoutParams.height = variableViewHeight - customKeyboardHeight
            }
        }
        recyclerView.layoutParams = layoutParams
    }

    /**
     * This only acts while the panel is visible, so repeated calls do nothing. The closing
     * animation runs and the list's 40dp bottom padding is restored.
     */
    fun hideKeyboard() {
        val customView = custom
        if (customView != null && customView.visibility == View.VISIBLE) {
            DropAnim.getInstance().animateClose(customView)
            possiblyResizeChildOfContent(true)
            recyclerView.setPadding(0, 0, 0, getDp(40))
        }
    }

    /**
     * This does the same as hideKeyboard but sets GONE at once, with no animation.
     */
    fun hideKeyboardImmediately() {
        val customView = custom
        if (customView != null && customView.visibility == View.VISIBLE) {
            customView.visibility = View.GONE
            possiblyResizeChildOfContent(true)
            recyclerView.setPadding(0, 0, 0, getDp(40))
        }
    }

    fun showKeyboard() {
        custom?.apply {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                // The list is shrunk and its padding cleared only inside the callback given to
                // animateOpen, not before the call.
                DropAnim.getInstance().animateOpen(this, customKeyboardHeight) {
                    possiblyResizeChildOfContent(false)
                    recyclerView.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    fun setOnMoveUpListener(listener: () -> Unit) {
        onMoveUpListener = listener
    }

    fun setOnMoveDownListener(listener: () -> Unit) {
        onMoveDownListener = listener
    }

    fun setPushClickListener(listener: () -> Unit) {
        onPushListener = listener
    }

    fun setHiddenListener(listener: () -> Unit) {
        onHiddenListener = listener
    }

    fun setOnKeyChange(mEditText: EditText) {
        keyboardView.onKeyAction { primaryCode, keyCodes ->
            val mEditable: Editable = mEditText.text ?: return@onKeyAction
            // The start position is the text length, so keys always append or delete at the end,
            // whatever the cursor position.
            val mEditStart: Int = mEditText.length()
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (mEditable.isNotEmpty() && mEditStart > 0) {
                    mEditable.delete(mEditStart - 1, mEditStart)
                    // Empty text is left-aligned with 20dp padding, and any input is centered with
                    // no padding.
                    if (mEditable.toString().isEmpty()) {
                        mEditText.apply {
                            gravity = Gravity.CENTER_VERTICAL.or(Gravity.START)
                            setPadding(getDp(20), 0, 0, 0)
                        }
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // hide keyboard
                hideKeyboard()
            } else if (primaryCode == 555554) {
                // move up key
                onMoveUpListener?.invoke()
            } else if (primaryCode == 555556) {
                // move down key
                onMoveDownListener?.invoke()
            } else {
                //input keyboard
                val s: String = primaryCode.toChar().toString()
                val editable = mEditable.toString()
                // A dot is rejected when the text is empty or already holds one. For example, "12"
                // becomes "12." but "12.5" stays unchanged.
                if ("." == s && (editable.isEmpty() || editable.contains("."))) {
                    return@onKeyAction
                }
                mEditable.insert(mEditStart, primaryCode.toChar().toString())
                mEditText.apply {
                    gravity = Gravity.CENTER
                    setPadding(0, 0, 0, 0)
                }
            }
        }
    }
}
