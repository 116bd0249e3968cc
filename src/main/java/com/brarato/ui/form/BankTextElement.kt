/*
 * Shows a form row with a title and a string value, plus an optional end label that copies the
 * value to the system clipboard when tapped. Call setEndClickable before the row is bound, because
 * convert reads the flag to decide both whether the label is visible and whether a listener is
 * attached.
 */
package com.brarato.ui.form

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.model.Element

class BankTextElement(tag: String) : Element<String>(tag, 1097077011) {
    private var clickable = false

    init {
        layoutId = R.layout.element_bank_text
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.tv_title, title)
                .setText(R.id.tv_value, value)
                .setVisible(R.id.tv_end, clickable)
        // A row bound while the flag is false gets no copy listener.
        if (clickable) {
            helper.setOnClickListener(R.id.tv_end) {
                val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                cmb?.run {
                    primaryClip = ClipData.newPlainText(null, value)
                }
                showMsg("复制成功")
            }
        }
    }

    fun setEndClickable(clickable: Boolean): BankTextElement {
        this.clickable = clickable
        return this
    }


    companion object {
        fun createInstance(tag: String) = BankTextElement(tag)
    }
}
