/*
 * Binds a single-line form input row whose text is turned into a typed value of T. The companion
 * factories (text, float, int, phone) each pick the converter and set the Android input type. On
 * each bind, convert fills the row from the current value, removes the text watcher left on a
 * recycled view, and wires paste, text-change and focus-loss handlers. Typing only reports
 * converted values to onValueChange, while pasting or leaving the field also stores them through
 * setValue. setValue notifies the listener for non-null values before passing them to the base
 * element, and the builder-style setters return this so they can be chained before binding.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.afterTextChanged
import com.brarato.ext.formatNum
import com.brarato.ext.setPaddingRight
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.ui.widget.XEditText
import com.brarato.utils.DecimalFilter
import com.brarato.utils.SymbolFilter

/**
 *  输入框组件
 */
class InputElement<T>(tag: String = "") : Element<T>(tag) {

    private var inputType: Int = InputType.TYPE_CLASS_TEXT
    private var tip: String? = null
    private var hintText: String = "请输入"
    private var integerMax: Int = 6
    private var decimalMax: Int = 2
    private var maxSizeEnable = false
    private var excludeEnable = false
    private var valueTxt: EditText? = null
    private var onValueChange: ((T) -> Unit)? = null
    /**
     * Set only by the companion factories; an instance built directly without setValueConverter
     * leaves this uninitialised, and reading it on the first edit throws.
     */
    private lateinit var valueConverter: (String?) -> T

    init {
        setLayoutId(R.layout.element_input)
    }

    companion object {
        fun text(tag: String = ""): InputElement<String?> = InputElement<String?>(tag)
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .setValueConverter { it }


        /**
         * Parses decimal text: null or empty gives null, a lone "." gives 0f, commas are stripped
         * so "1,234.5" becomes 1234.5f, and still-unparsable text such as "1.2.3" gives null
         * instead of throwing.
         */
        fun float(tag: String = ""): InputElement<Float?> = InputElement<Float?>(tag)
            .setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
            .setValueConverter {
                when {
                    it.isNullOrEmpty() -> null
                    it == "." -> 0f
                    else -> {
                        try {
                            it.replace(",", "").toFloat()
                        } catch (e: NumberFormatException) {
                            null
                        }
                    }
                }
            }

        /**
         * Non-numeric or out-of-range text such as "12a" or "99999999999" yields null through
         * toIntOrNull.
         */
        fun int(tag: String = ""): InputElement<Int?> = InputElement<Int?>(tag)
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setValueConverter {
                it?.toIntOrNull()
            }

        fun phone(tag: String = ""): InputElement<String?> = InputElement<String?>(tag)
            .setInputType(InputType.TYPE_CLASS_PHONE)
            .setValueConverter { it }
    }

    /**
     * Requires an exact match with the flags set by float(), so any other combination is treated
     * as non-decimal.
     */
    private fun isFloat() = inputType == (InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)


    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title

        val valueTxt: XEditText = helper.itemView.findViewById(R.id.valueTxt)
        (valueTxt.getTag(R.id.valueTxt) as? TextWatcher)?.let { valueTxt.removeTextChangedListener(it) }
        valueTxt.setCursorThemeColor()

        // Decimal values are shown through formatNum and others with toString; a null value clears
        // the text.
        if (isFloat()) {
            valueTxt.setText(value?.formatNum() ?: null)
        } else {
            valueTxt.setText(value?.toString())
        }

        valueTxt.hint = hintText
        valueTxt.inputType = inputType
        valueTxt.isEnabled = !isDisabled
        valueTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)

        // Pasted text is converted and committed at once, not only when focus leaves.
        valueTxt.onPaste {
            val editValue = getEditValue(valueTxt.text)
            onValueChange?.invoke(editValue)
            setValue(editValue)
        }

        // Typing reports each converted value to onValueChange but does not store it. The returned
        // watcher is kept as the tag so the next bind can remove it.
        valueTxt.setTag(R.id.valueTxt, valueTxt.afterTextChanged {
            onValueChange?.invoke(getEditValue(it))
        })


        // Leaving the field commits the converted text through setValue.
        valueTxt.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                val editValue = getEditValue(valueTxt.text)
                setValue(editValue)
            }
        }

        if (excludeEnable) {
            valueTxt.filters = arrayOf(SymbolFilter())
        }
        // The assignment replaces the filters instead of appending, so when both flags are set
        // only the DecimalFilter stays active.
        if (maxSizeEnable) {
            valueTxt.filters = arrayOf(DecimalFilter(integerMax, decimalMax))
        }

        val tipEnable = tip.isNullOrEmpty().not()
        val tipIcon: ImageView = helper.itemView.findViewById(R.id.tipIcon)
        // The info icon shows only for a disabled field with a non-empty tip, and tapping it opens
        // that tip in a dialog.
        tipIcon.setVisible(tipEnable && isDisabled)
        // Right padding drops to 0 while the icon takes that space, otherwise 16.
        valueTxt.setPaddingRight(if (tipIcon.visibility ==View.VISIBLE) 0 else 16 )
        tipIcon.setOnClickListener {
            TipDialog(context).showTip("提示", tip!!)

        }
        // Kept so clearFocus reaches the most recently bound view.
        this.valueTxt = valueTxt
    }

    fun setHint(hintText: String) = apply {
        this.hintText = hintText
    }


    fun showTip(tip: String) = apply {
        this.tip = tip
    }


    fun setExcludeEnable(excludeEnable: Boolean) = apply {
        this.excludeEnable = excludeEnable
    }

    /**
     * The defaults 6 and 2 are reapplied when this is called with only the flag.
     */
    fun setMaxSizeEnable(maxSizeEnable: Boolean, integerMax: Int = 6, decimalMax: Int = 2) = apply {
        this.maxSizeEnable = maxSizeEnable
        this.integerMax = integerMax
        this.decimalMax = decimalMax
    }

    fun onValueChange(onValueChange: ((T) -> Unit)) = apply {
        this.onValueChange = onValueChange
    }


    private fun getEditValue(editable: Editable?): T {
        return valueConverter(editable?.toString())
    }

    private fun setInputType(inputType: Int) = apply {
        this.inputType = inputType
    }

    private fun setValueConverter(valueConverter: (String?) -> T) = apply {
        this.valueConverter = valueConverter
    }

    /**
     * Null values are stored without notifying the listener.
     */
    override fun setValue(value: T): Element<T> {
        value?.let {
            onValueChange?.invoke(it)
        }
        return super.setValue(value)
    }

    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }

}
