package com.brarato.form.model

import io.reactivex.functions.Consumer

import com.brarato.form.model.helpers.Convert
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A row whose value is chosen in a picker dialog: the title on the left, the chosen value's text
 * (getDisplayValue) on the right.
 */
abstract class BasePickerElement<T>(tag: String, layoutId: Int) : Element<T>(tag, layoutId) {

    /**
     * Turns the value into the text shown; when unset the value's toString is shown.
     */
    @get:JvmName("displayConvert")
    @set:JvmName("changeDisplayConvert")
    protected var displayValue: Convert<T, String>? = null

    fun setDisplayValue(convert: Convert<T, String>): Element<T> {
        displayValue = convert
        return this
    }

    // A picker's chain goes on to setDisplayValue after these.
    override fun valueChange(c: Consumer<in Element<T>>): BasePickerElement<T> {
        super.valueChange(c)
        return this
    }

    override fun setNoValueDisplayText(text: String?): BasePickerElement<T> {
        super.setNoValueDisplayText(text)
        return this
    }

    open fun getDisplayValue(): String? {
        val v = value ?: return null
        return displayValue?.apply(v) ?: v.toString()
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.titleTxt, title)
        helper.setText(R.id.valueTxt, getDisplayValue() ?: "")
        noValueDisplayText?.let { helper.getView<android.widget.TextView>(R.id.valueTxt).hint = it }
    }
}
