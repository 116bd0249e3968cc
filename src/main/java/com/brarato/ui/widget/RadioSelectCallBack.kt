package com.brarato.ui.widget

/** Told the index CustomRadioGroup now has selected after a tap, -1 when the tap cleared it. */
interface RadioSelectCallBack {
    fun onSelected(index: Int)
}
