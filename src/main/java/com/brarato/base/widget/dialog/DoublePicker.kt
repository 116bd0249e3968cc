/*
 * Two-wheel bottom-sheet picker for paired values. Data, selection and listeners may be set before
 * show(); onCreate copies the stored lists and positions into the wheels. setLeftData,
 * setRightData and setSelection also update the wheels directly once they exist. Choosing on the
 * left wheel calls the left listener with the picker itself, so it can load matching right-hand
 * data through setRightData. OK reports the current items or positions, whichever listener was
 * given, then dismisses.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_picker_double.*

class DoublePicker<T, U>(context: Context) : BaseDialog(context) {

    private var data1: List<T> = ArrayList()
    private var data2: List<U> = ArrayList()
    private var selection1: Int = 0
    private var selection2: Int = 0

    private var leftListener: ((DoublePicker<T, U>, T) -> Unit)? = null

    private var listener: ((T, U) -> Unit)? = null
    private var positionListener: ((Int, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_double)

        cancelBtn.setOnClickListener { dismiss() }
        okBtn.setOnClickListener { onOkClick() }

        okBtn.setTextColor(ThemeCache.primary)

        wheel1.data = data1
        wheel2.data = data2
        wheel1.selectedItemPosition = selection1
        wheel2.selectedItemPosition = selection2
        wheel1.setOnItemSelectedListener { _, _, position ->
            leftListener?.invoke(this, data1[position])
        }
    }

    fun setData(data1: List<T>, data2: List<U>): DoublePicker<T, U> {
        this.data1 = data1
        this.data2 = data2
        return this
    }

    fun setLeftData(data1: List<T>) {
        this.data1 = data1
        // Before onCreate inflates the layout the wheel is null, so the safe call skips it and
        // onCreate applies the stored list later.
        wheel1?.data = data1
    }

    fun setRightData(data2: List<U>, resetPosition: Boolean = true) {
        this.data2 = data2
        wheel2?.data = data2
        // By default the right wheel goes back to its first item, for example after a left choice
        // replaces its list; pass false to keep the current index.
        if (resetPosition) {
            wheel2?.selectedItemPosition = 0
        }
    }

    fun onLeftSelected(leftListener: (DoublePicker<T, U>, T) -> Unit): DoublePicker<T, U> {
        this.leftListener = leftListener
        return this
    }

    fun setSelection(selection1: Int, selection2: Int): DoublePicker<T, U> {
        this.selection1 = selection1
        this.selection2 = selection2
        wheel1?.selectedItemPosition = selection1
        wheel2?.selectedItemPosition = selection2
        return this
    }

    private fun onOkClick() {
        // The positions come from the wheels, so data1 and data2 must be the lists the wheels
        // display.
        if (data1.isNotEmpty() && data2.isNotEmpty()) {
            val item1 = data1[wheel1.currentItemPosition]
            val item2 = data2[wheel2.currentItemPosition]
            listener?.invoke(item1, item2)
            positionListener?.invoke(
                wheel1.currentItemPosition,
                wheel2.currentItemPosition
            )
        }
        dismiss()
    }

    fun show(listener: (T, U) -> Unit) {
        this.listener = listener
        show()
    }

    fun showWithPosition(listener: (Int, Int) -> Unit) {
        this.positionListener = listener
        show()
    }

    override fun gravity(): Int = Gravity.BOTTOM

    override fun anim(): Int = R.style.AnimFromBottom
}
