/*
 * Lets a form field pick one value from a list of options through a single-column picker dialog
 * that opens on click unless the field is disabled. Options are shown through optionToString, and
 * the chosen item becomes the field value.
 */
package com.brarato.form.model

import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.SinglePicker

class PickerElement<T>(tag: String) : BasePickerElement<T>(tag, R.layout.lib_form_item_select) {
    private var mOptions: List<T>? = null
    /**
     * The setters get other JVM names so they do not clash with the fluent setOptions and
     * setOptionToString methods, which take the same parameter.
     */
    @set:JvmName("changeOptionToString")
    var optionToString: ((T)->String)? = null

    /** The options, as setOptions sets them. */
    @set:JvmName("changeOptions")
    var options: List<T>?
        get() = mOptions
        set(value) {
            mOptions = value
        }

    private var singlePicker: SinglePicker<String>? = null

    init {
        onClick {
            if (!isDisabled) {
                showPicker()
            }
        }
    }

    fun setOptions(options: List<T>?): PickerElement<T>{
        this.mOptions = options
        return this
    }

    fun setOptionToString(optionToString: (T)->String): PickerElement<T>{
        this.optionToString = optionToString
        return this
    }

    private fun showPicker() {
        val options = mOptions
        if (options == null) {
            showError("无选项")
            return
        }
        if (optionToString == null) {
            throw AssertionError("optionToString must not be null, tag:$tag")
        }
        if (mOptions == null) {
            return
        }
        val displayOptionList = mOptions!!.map { t -> optionToString!!.invoke(t) }
        // The result is -1 when nothing is stored or when equals finds the stored value in none of
        // the options.
        val itemIndex = if (value == null) -1 else mOptions!!.indexOf(value)
        val singlePicker = SinglePicker(context, displayOptionList)
            .setSelection(itemIndex)

        // The callback indexes the list captured when the dialog opened, so replacing the options
        // later does not shift what a position means.
        singlePicker.show { position: Int, _: String ->
            value = options[position]
        }
        this.singlePicker = singlePicker
    }

    override fun getDisplayValue(): String? {
        val val1 = value
        if(val1 == null || optionToString == null) return super.getDisplayValue()
        // A displayValue formatter, when set, takes precedence over optionToString.
        return if (displayValue != null) displayValue!!.apply(val1) else optionToString!!.invoke(val1)
    }

    override fun onDestroy() {
        super.onDestroy()
        singlePicker?.dismiss()
    }

    companion object {
        @JvmStatic
        fun <S> createInstance(tag: String) = PickerElement<S>(tag)
    }
}
