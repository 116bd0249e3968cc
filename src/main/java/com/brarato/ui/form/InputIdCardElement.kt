/*
 * Binds a text input row that, when isIdCard is set, suppresses the system soft keyboard and shows
 * a custom ID-card keyboard popup attached to the field. convert refreshes the row, removes the
 * watcher from the previous bind, and wires paste, text-change and focus handlers; text is trimmed
 * before it is reported or stored. In ID-card mode, gaining focus closes the system keyboard and
 * opens the popup. Losing focus commits the text through setValue and dismisses the popup. focus()
 * sets a one-shot flag that the next convert consumes to request focus on the field.
 */
package com.brarato.ui.form

import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.afterTextChanged
import com.brarato.ext.setPaddingRight
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.ui.popupwindow.KeyboardIdCardPopupWindow
import com.brarato.ui.widget.XEditText
import com.brarato.utils.SymbolFilter

/**
 *  输入框组件
 */
class InputIdCardElement(tag: String = "", private var isIdCard: Boolean) : Element<String?>(tag) {

    private var tip: String? = null
    private var hintText: String = "请输入"
    private var excludeEnable = false
    private var valueTxt: EditText? = null
    private var onValueChange: ((String?) -> Unit)? = null
    /**
     * Created lazily on first use and reused across later bindings.
     */
    private var idCardPopupWindow: KeyboardIdCardPopupWindow? = null


    init {
        setLayoutId(R.layout.element_input)
    }


    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title

        val valueTxt: XEditText = helper.itemView.findViewById(R.id.valueTxt)
        (valueTxt.getTag(R.id.valueTxt) as? TextWatcher)?.let { valueTxt.removeTextChangedListener(it) }
        valueTxt.setCursorThemeColor()
        // Assigned before the enableShowSoftInput calls below, which act on this field; otherwise
        // the soft-input setting would reach null or a previously bound view.
        this.valueTxt = valueTxt

        if (isIdCard) {
            // Besides turning off the system keyboard on focus, this keeps isIdCard true, because
            // enableShowSoftInput stores the inverse of its argument there.
            enableShowSoftInput(false)
            // Clicks open the custom keyboard even when the field already has focus and no focus
            // change fires.
            valueTxt.setOnClickListener { showIcCardKeyboard(valueTxt) }
        } else {
            enableShowSoftInput(true)
        }
        valueTxt.hint = hintText
        // The input type is plain text in both modes.
        valueTxt.inputType = InputType.TYPE_CLASS_TEXT
        valueTxt.isEnabled = !isDisabled

        valueTxt.setText(value)
        valueTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
        // Pasted text is trimmed and committed at once.
        valueTxt.onPaste {
            val editValue = valueTxt.text?.toString()?.trim()
            onValueChange?.invoke(editValue)
            setValue(editValue)
        }

        // Typing only reports trimmed text to onValueChange. The watcher is stored as the tag so
        // the next bind can remove it.
        valueTxt.setTag(R.id.valueTxt, valueTxt.afterTextChanged {
            onValueChange?.invoke(it?.toString()?.trim())
        })
        valueTxt.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val editValue = valueTxt.text?.trim()?.toString()
                setValue(editValue)

                // The popup is dismissed only if it has been created and is currently showing.
                if (idCardPopupWindow != null && idCardPopupWindow!!.isShowing) {
                    idCardPopupWindow!!.dismiss()
                }
            }else{
                if (isIdCard){
                    // The system keyboard is closed first, so only the custom popup is left for
                    // input.
                    KeyBoardUtils.closeKeyboard(context,valueTxt)
                    showIcCardKeyboard(valueTxt)
                }
            }

        }

        val tipEnable = tip.isNullOrEmpty().not()
        val tipIcon: ImageView = helper.itemView.findViewById(R.id.tipIcon)
        tipIcon.setVisible(tipEnable && isDisabled)
        valueTxt.setPaddingRight(if (tipIcon.visibility ==View.VISIBLE) 0 else 16 )
        tipIcon.setOnClickListener {
            TipDialog(context).showTip("提示", tip!!)

        }

        if (excludeEnable) {
            valueTxt.filters = arrayOf(SymbolFilter())
        }

        // The flag is cleared after use so later rebinds do not pull focus back.
        if (requestFocus) {
            valueTxt.requestFocus()
            requestFocus = false
        }

    }

    /**
     * One-shot request set by focus() and consumed in convert.
     */
    private var requestFocus = false
    fun focus() {
        requestFocus = true
        reload()
    }

    /**
     * Requires a non-null context. The field is made focusable and focused before the popup opens,
     * and show is skipped while the popup is already visible so repeated clicks do not reopen it.
     */
    private fun showIcCardKeyboard(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        //设置自定义键盘
        enableShowSoftInput(false)
        if (idCardPopupWindow == null) {
            idCardPopupWindow = KeyboardIdCardPopupWindow(context!!)
        }
        if (idCardPopupWindow != null && !idCardPopupWindow!!.isShowing) {
            idCardPopupWindow!!.setEditText(editText).show()
        }
    }

    fun enableShowSoftInput(enable: Boolean) {
        // This also switches the mode used by later binds and focus events: enabling the soft
        // input turns ID-card handling off.
        isIdCard = !enable
        valueTxt?.setShowSoftInputOnFocus(enable)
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


    fun onValueChange(onValueChange: ((String?) -> Unit)) = apply {
        this.onValueChange = onValueChange
    }



    /**
     * Non-null values notify onValueChange before being stored, and null is stored without
     * notifying.
     */
    override fun setValue(value: String?): Element<String?> {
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
