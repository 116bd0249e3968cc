/*
 * An on/off row whose switch is disabled while the element is, and whose toggles are stored
 * through setValue.
 */
package com.brarato.form.model

import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseViewHolder

/**
 * An on/off row: the title and a switch; the value is the switch's state.
 */
class SwitchElement<T>(tag: String) : Element<T>(tag, R.layout.form_switch_element) {

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.elementTitle, title)
        val switch = helper.getView<CompoundButton>(R.id.elementSwitch)
        // The listener is cleared before isChecked is set, so rebinding a row does not write its
        // value back.
        switch.setOnCheckedChangeListener(null)
        // Only true shows as on, while null or false shows as off.
        switch.isChecked = value == true
        switch.isEnabled = !isDisabled
        switch.setOnCheckedChangeListener { _, checked ->
            @Suppress("UNCHECKED_CAST")
            setValue(checked as T)
        }
    }

    companion object {
        @JvmStatic
        fun <T> newInstance(tag: String) = SwitchElement<T>(tag)
    }
}
