/*
 * One-wheel bottom-sheet picker over a fixed list given at construction. setSelection only stores
 * the starting index, which onCreate applies to the wheel, so it must be called before the first
 * show. OK passes the wheel's current index and item to the listener, skips this for an empty
 * list, and then dismisses.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_picker_single.*

class SinglePicker<T>(context: Context, val data: List<T>) : BaseDialog(context) {

    private var selection: Int = 0
    private var listener: ((Int, T) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_single)
        cancelBtn.setOnClickListener { dismiss() }
        okBtn.setOnClickListener { onOkClick() }
        okBtn.setTextColor(ThemeCache.primary)
        wheelView.data = data
        wheelView.selectedItemPosition = selection
    }

    fun setSelection(index: Int): SinglePicker<T> {
        this.selection = index
        return this
    }

    fun show(listener: (Int, T) -> Unit) {
        this.listener = listener
        show()
    }

    private fun onOkClick() {
        if (data.isNotEmpty()) {
            // The wheel shows this same list, so its position indexes data directly.
            val index = wheelView.currentItemPosition
            val item = data[index]
            listener?.invoke(index, item)
        }
        dismiss()
    }

    override fun gravity(): Int = Gravity.BOTTOM

    override fun anim(): Int = R.style.AnimFromBottom
}
