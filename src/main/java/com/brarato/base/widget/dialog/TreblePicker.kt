/*
 * A dialog with three wheel pickers, opened through anim() and gravity() overrides. onCreate fills
 * the wheels from the constructor lists and wires the confirm and cancel buttons. Selecting an
 * item on the left or center wheel passes the dialog and the position to its listener, which can
 * then call setCenterData or setRightData to refill the other wheels. The right wheel has no
 * listener, so its position is read with getSelectedRightPosition, usually inside the confirm
 * callback. The position getters and setters and the data setters use the inflated views, so they
 * work only once show has run onCreate.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_picker_treble.*

class TreblePicker(context: Context, private val initLeftData: List<String>, private val initCenterData: List<String>, private val initRightData: List<String>) : BaseDialog(context) {

    // Stored by show(listener). It runs before dismiss, so it can still read the wheel positions.
    private var confirmListener: (() -> Unit)? = null

    // Takes the dialog as its argument, so the callback can refill the other wheels without
    // capturing a reference.
    private var leftListener: ((TreblePicker, Int) -> Unit)? = null

    private var centerListener: ((TreblePicker, Int) -> Unit)? = null

    fun getSelectedLeftPosition(): Int {
        return leftPicker.currentItemPosition
    }

    fun setSelectedLeftPosition(position: Int) {
        leftPicker.setSelectedItemPosition(position)
    }

    fun getSelectedCenterPosition(): Int {
        return centerPicker.currentItemPosition
    }

    fun setSelectedCenterPosition(position: Int) {
        centerPicker.setSelectedItemPosition(position)
    }

    fun getSelectedRightPosition(): Int {
        return rightPicker.currentItemPosition
    }

    fun setSelectedRightPosition(position: Int) {
        rightPicker.setSelectedItemPosition(position)
    }

    override fun anim(): Int = R.style.AnimFromBottom

    override fun gravity() = Gravity.BOTTOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_treble)
        btnConfirm.setTextColor(ThemeCache.primary)
        btnConfirm.setOnClickListener {
            confirmListener?.invoke()
            dismiss()
        }
        btnCancel.setOnClickListener {
            dismiss()
        }
        // The wheels are filled here from the constructor lists. The setData methods replace these
        // lists later.
        leftPicker.data = initLeftData
        centerPicker.data = initCenterData
        rightPicker.data = initRightData
        // The listener field is read on each selection, so onLeftSelected may be called before or
        // after show.
        leftPicker.setOnItemSelectedListener { _, _, position ->
            leftListener?.invoke(this@TreblePicker, position)
        }
        centerPicker.setOnItemSelectedListener { _, _, position ->
            centerListener?.invoke(this@TreblePicker, position)
        }
    }

    fun setLeftData(data: List<String>) {
        leftPicker.data = data
    }

    fun setCenterData(data: List<String>) {
        centerPicker.data = data
    }

    fun setRightData(data: List<String>) {
        rightPicker.data = data
    }

    fun onLeftSelected(leftListener: (TreblePicker, Int) -> Unit): TreblePicker {
        this.leftListener = leftListener
        return this
    }

    fun onCenterSelected(centerListener: (TreblePicker, Int) -> Unit): TreblePicker {
        this.centerListener = centerListener
        return this
    }

    // Stores the confirm callback before showing, because onCreate runs during this first show()
    // call.
    fun show(listener: () -> Unit) {
        this.confirmListener = listener
        this.show()
    }
}
