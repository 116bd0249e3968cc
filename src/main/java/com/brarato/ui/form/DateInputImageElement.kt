/*
 * Provides a form row that pairs a date with a numeric amount, holding both in a DateInputBean as
 * its value. The date text opens a DatePickerDialog seeded from the time field, and a picked date
 * commits a new bean with the current input text. The amount EditText reports each edit to
 * onValueChange but commits the value only when it loses focus, after getEditValue runs the text
 * through valueConverter. Builder-style setters configure the hint, date limits, image and
 * callbacks before binding. newInstance is the only path that installs the numeric input type and
 * the converter.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.afterTextChanged
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.formatAllNum
import com.brarato.ext.setDrawableNull
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.form.model.Element
import com.brarato.utils.DecimalFilter
import com.brarato.utils.SymbolFilter
import java.util.Calendar
import java.util.Date

class DateInputImageElement(tag: String = "") : Element<DateInputBean>(tag) {
    private var inputType: Int = InputType.TYPE_CLASS_TEXT

    private var hintText = "请输入"

    private var hiddenImage = true

    private var excludeEnable = false

    /**
     * Holds the selected date as formatted text. It starts at today and is both the default shown
     * and the date stored in every bean this element builds.
     */
    private var time: String = Date().format()

    private var onValueChange: ((DateInputBean) -> Unit)? = null

    private var minDate: Date? = null

    private var maxDate: Date? = null

    /**
     * The last bound EditText; showDatePicker reads its text and clearFocus clears it.
     */
    private var valueTxt: EditText? = null

    /**
     * Set only through the private setValueConverter, which newInstance calls; getEditValue throws
     * if it runs before then.
     */
    private lateinit var valueConverter: ((DateInputBean) -> DateInputBean)

    private var listener: (() -> Unit)? = null

    init {
        setLayoutId(R.layout.element_date_input_with_image)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title

        helper.itemView.findViewById<TextView>(R.id.titleTxt).setVisible(title != null)

        helper.itemView.findViewById<TextView>(R.id.dateTxt).apply {
            // Falls back to time when the value carries no date, so an unset row shows today.
            val date = if (value?.date == null) time else value?.date
            text = date

            setTextColorRes(if (isDisabled) R.color.fontLight else R.color.fontDark)
            if (!isDisabled)
                setOnClickListener {
                    showDatePicker()
                }
            else
                setDrawableNull()
        }

        helper.itemView.findViewById<EditText>(R.id.valueTxt).apply {
            // A rebound or recycled row drops the watcher that its last bind added.
            (getTag(R.id.valueTxt) as? TextWatcher)?.let { removeTextChangedListener(it) }

            val input = value?.input
            if (!input.isNullOrEmpty()) {
                // For non-numeric input, toFloatOrNull returns null, which clears the field just
                // like empty input.
                setText(input.toFloatOrNull()?.formatAllNum())
            } else {
                setText(null)
            }

            hint = hintText
            inputType = this@DateInputImageElement.inputType
            isEnabled = !isDisabled
            // When excludeEnable is set below, the whole filters array is replaced by
            // SymbolFilter, so DecimalFilter no longer applies.
            filters = arrayOf(DecimalFilter(6, 2))
            setTextColorRes(if (!isDisabled) R.color.fontDark else R.color.fontLight)
            // Edits only notify onValueChange; the element's value is not changed until focus
            // leaves.
            setTag(R.id.valueTxt, afterTextChanged {
                onValueChange?.invoke(getEditValue(it))
            })
            // Losing focus commits the typed amount through getEditValue, which also fires
            // onValueChange through the overridden setValue.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    setValue(getEditValue(text))
                }
            }
            if (excludeEnable) {
                filters = arrayOf(SymbolFilter())
            }
            valueTxt = this
        }

        // The image shows only after setImageHidden(false); taps call the listener from
        // setImageClickListener and do nothing when none is set.
        helper.itemView.findViewById<ImageView>(R.id.valueImg).setVisible(!hiddenImage)
        helper.itemView.findViewById<ImageView>(R.id.valueImg).setOnClickListener {
            listener?.invoke()
        }
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()

        // Opens on the current time; if that fails to parse, the calendar stays at now.
        time.toDate()?.let { calendar.time = it }

        DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            // The picked date becomes the new time, so later edits and reopened pickers use it.
            time = calendar.time.format()
            val input = valueTxt?.text?.toString() ?: ""
            setValue(DateInputBean(time, input))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            this@DateInputImageElement.minDate?.let { minDate ->
                Calendar.getInstance().apply {
                    // If minDate lies after maxDate, the lower bound is clamped to maxDate, so the
                    // picker never gets a minimum later than its maximum. For example, a minimum
                    // of day 10 and a maximum of day 5 open the picker with both bounds at day 5.
                    time = when {
                        this@DateInputImageElement.maxDate != null && minDate.time > this@DateInputImageElement.maxDate!!.time ->
                            this@DateInputImageElement.maxDate!!

                        else -> minDate
                    }
                }.let {
                    this.minDate = it
                }
            }
            this@DateInputImageElement.maxDate?.let { maxDate ->
                Calendar.getInstance().apply {
                    time = maxDate
                }.let {
                    this.maxDate = it
                }
            }
            setAccentColor(ThemeCache.primary)
            setOkColor(ThemeCache.primary)
            setCancelColor(ThemeCache.primary)
        }.show((context as FragmentActivity).supportFragmentManager, "time")


    }

    fun setMinDate(minDate: Date): DateInputImageElement {
        this.minDate = minDate
        return this
    }

    fun setMaxDate(maxDate: Date): DateInputImageElement {
        this.maxDate = maxDate
        return this
    }


    fun setImageHidden(hiddenImage: Boolean): DateInputImageElement {
        this.hiddenImage = hiddenImage

        return this
    }

    fun setImageClickListener(listener: () -> Unit): DateInputImageElement {
        this.listener = listener

        return this
    }

    fun setHint(hintText: String): DateInputImageElement {
        this.hintText = hintText
        return this
    }

    fun setExcludeEnable(enable: Boolean): DateInputImageElement {
        this.excludeEnable = enable
        return this
    }

    fun onValueChange(onValueChange: ((DateInputBean) -> Unit)): DateInputImageElement {
        this.onValueChange = onValueChange
        return this
    }

    private fun getEditValue(editable: Editable?): DateInputBean {
        // Empty text is treated as "0" before conversion, so clearing the field commits zero
        // rather than empty input.
        return if (editable.isNullOrEmpty()) {
            valueConverter.invoke(DateInputBean(time, "0"))
        } else {
            valueConverter.invoke(DateInputBean(time, editable.toString()))
        }
    }

    private fun setInputType(inputType: Int): DateInputImageElement {
        this.inputType = inputType
        return this
    }

    private fun setValueConverter(valueConverter: ((DateInputBean) -> DateInputBean)): DateInputImageElement {
        this.valueConverter = valueConverter
        return this
    }


    private fun TextView.setTextColorRes(@ColorRes color: Int) {
        setTextColor(findColor(color))
    }

    /**
     * Every committed value, from focus loss or the picker, reaches onValueChange before the base
     * class stores it.
     */
    override fun setValue(value: DateInputBean): Element<DateInputBean> {
        if (value != null) {
            onValueChange?.invoke(value)
        }
        return super.setValue(value)
    }

    override fun clearFocus() {
        super.clearFocus()
        // Also clears the EditText; if it held focus, its focus listener then commits the typed
        // amount.
        valueTxt?.clearFocus()
    }

    companion object {

        /**
         * Sets a numeric, decimal keyboard plus a converter that normalizes the input text.
         */
        fun newInstance(tag: String) =
                DateInputImageElement(tag)
                        .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .setValueConverter({
                            // Empty input or a lone dot becomes "0"; otherwise commas are
                            // stripped, so "1,234.5" becomes "1234.5". The bean is changed in
                            // place and returned.
                            if (it.input.isNullOrEmpty() || it.input == ".") {
                                it.input = "0"
                            } else {
                                it.input = it.input?.replace(",", "")
                            }
                            it
                        })

    }

}
