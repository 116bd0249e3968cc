/*
 * A form element that edits a value of type T in an EditText, with title and unit labels. convert
 * writes the current value into the field, using formatAllNum for decimal number input, styles the
 * field according to isDisabled and installs listeners. Each text change passes the converted text
 * to onValueChange, and losing focus commits it to value. Text becomes T through valueConverter,
 * which only the private setter assigns. In the code shown, only the float() factory calls that
 * setter, so valueConverter must be set this way before any text is converted.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.afterTextChanged
import com.brarato.ext.findColor
import com.brarato.ext.formatAllNum
import com.brarato.ext.keepDecimal
import com.brarato.form.model.Element
import com.brarato.utils.DecimalFilter

class InputApprovalElement<T> @JvmOverloads constructor(tag: String = "") : Element<T>(tag) {
    private var inputType: Int = InputType.TYPE_CLASS_TEXT
    private var unitText: String = "元"
    private var hintText: String = "请输入"
    /**
     * Zero or less means no DecimalFilter is applied, and keepDecimal(2) is used instead.
     */
    private var maxLength: Int = 0
    private var onValueChange: ((T) -> Unit)? = null
    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }

    init {
        layoutId = R.layout.element_input_approval
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        helper.itemView.findViewById<TextView>(R.id.unitTxt).text = unitText

        val txtValue = helper.itemView.findViewById<EditText>(R.id.valueTxt)
        (txtValue.getTag(R.id.valueTxt) as? TextWatcher)?.let { txtValue.removeTextChangedListener(it) }
        // This is an exact match on number OR decimal, which is the input type float() sets.
        if (inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL) && value != null) {
            txtValue.setText(value?.run {
                this.formatAllNum()
            })
        } else {
            txtValue.setText(value?.toString())
        }
        txtValue.hint = hintText
        txtValue.inputType = inputType
        txtValue.isEnabled = !isDisabled
        txtValue.setTextColor(if (isDisabled) findColor(R.color.fontLight) else (ThemeCache.primary))
        helper.itemView.findViewById<TextView>(R.id.unitTxt).setTextColorRes(if (isDisabled) R.color.fontLight else R.color.fontDark)

        // The listener is kept in the view's tag under R.id.valueTxt so the next convert can find
        // it and remove it.
        txtValue.setTag(R.id.valueTxt, txtValue.afterTextChanged {
            // Edits while typing go only to onValueChange. value itself changes only when the
            // field loses focus.
            onValueChange?.invoke(getEditValue(it))
        })
        txtValue.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                value = getEditValue(txtValue.text)
            }
        }
        //最大长度
        if (maxLength > 0) {
            // With a positive maxLength, the filter array is replaced by a single DecimalFilter
            // built from maxLength and 2.
            txtValue.filters = arrayOf(DecimalFilter(maxLength, 2))
        } else {
            txtValue.keepDecimal(2)
        }

        // Kept so that clearFocus can reach the field bound most recently.
        valueTxt = txtValue
    }

    fun setMaxLength(maxLength: Int): InputApprovalElement<T> {
        this.maxLength = maxLength
        return this
    }

    fun setUnit(unitText: String): InputApprovalElement<T> {
        this.unitText = unitText
        return this
    }

    fun setHint(hintText: String): InputApprovalElement<T> {
        this.hintText = hintText
        return this
    }

    fun onValueChange(onValueChange: ((T) -> Unit)): InputApprovalElement<T> {
        this.onValueChange = onValueChange
        return this
    }


    private var valueTxt: EditText? = null


    /**
     * Empty text becomes "0" when isNumber() is true and "" otherwise, and is then converted. For
     * float() the result is 0f either way, because its converter maps "" to 0f.
     */
    private fun getEditValue(it: Editable?): T = if (it.isNullOrEmpty()) {
        val value = if (isNumber()) "0" else ""
        valueConverter(value)
    } else {
        valueConverter(it.toString())
    }

    private fun setInputType(inputType: Int): InputApprovalElement<T> {
        this.inputType = inputType
        return this
    }

    private fun setValueConverter(valueConverter: (String) -> T): InputApprovalElement<T> {
        this.valueConverter = valueConverter
        return this
    }

    private fun isNumber() = inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL

    private fun TextView.setTextColorRes(textColor: Int) {
        setTextColor(findColor(textColor))
    }


    private lateinit var valueConverter: (String) -> T

    /**
     * Any non-null value is reported to onValueChange before it is stored. This covers calls from
     * code as well as the commit on focus loss, which fires the callback again after the
     * text-change call.
     */
    override fun setValue(value: T): Element<T> {
        if (value != null) {
            onValueChange?.invoke(value)
        }
        return super.setValue(value)
    }

    companion object {

        /**
         * Sets decimal number input and a converter that maps an empty string or a lone "." to 0f,
         * removes commas and falls back to 0f when parsing fails. For example, "1,234.5" becomes
         * 1234.5f and "abc" becomes 0f.
         */
        fun float(tag: String = ""): InputApprovalElement<Float> =
            InputApprovalElement<Float>(tag)
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setValueConverter {
                    if (it.isEmpty()) 0f
                    else if (it == ".") 0f else (it.replace(",", "")).toFloatOrNull() ?: 0f
                }
    }

}
