/*
 * Shows a bank transfer details dialog. Callers chain the setters to store the title, payee,
 * account number, bank name and branch, then show it, and onCreate copies those fields into the
 * bank_dialog views. Setter calls made after onCreate has run are not reflected on screen. Empty
 * values display as a dash, and the title, branch row, copy action and negative button are hidden
 * when their inputs are empty or switched off.
 */
package com.brarato.ui.widget.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.BaseDialog
import kotlinx.android.synthetic.main.bank_dialog.*

class BankDialog(context: Context) : BaseDialog(context) {

    private var title: String? = null
    private var payee: String? = null
    private var bankNum: String? = null
    private var bankName: String? = null
    private var bankSubName: String? = null
    private var showBankSub: Boolean = false

    // Defaults to the Chinese word for cancel. Passing null or an empty string to negativeTxt
    // hides the dismiss button.
    private var negativeTxt: String? = "取消"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bank_dialog)
        // Back presses and outside taps do not close the dialog, so the negative button's dismiss
        // is the user's way out.
        setCancelable(false)
        titleTxt.text = title
        titleTxt.paint.isFakeBoldText = true
        if (TextUtils.isEmpty(title)) {
            titleTxt.visibility = View.GONE
        }
        // Each row goes through nullDefault, so a null payee shows as the label followed by "-".
        txt_payee.text = String.format("收款人：%s", nullDefault(payee))
        txt_bank_num.text = String.format("银行账号：%s", nullDefault(bankNum))
        txt_bank_name.text = String.format("银行开户行：%s", nullDefault(bankName))
        txt_bank_sub_name.text = String.format("银行支行：%s", nullDefault(bankSubName))
        txt_bank_sub_name.visibility = if (showBankSub) View.VISIBLE else View.GONE
        if (negativeTxt.isNullOrEmpty()) {
            negativeBtn.visibility = View.GONE
        } else {
            negativeBtn.text = negativeTxt
        }
        txt_copy.setTextColor(ThemeCache.primary)
        // With no account number there is nothing to copy, so the copy action is hidden.
        if (TextUtils.isEmpty(bankNum)) {
            txt_copy.visibility = View.GONE
        }
        txt_copy.setOnClickListener {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is labelled "bankNum" and holds the account number stored in the field when
            // the tap happens.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("bankNum", bankNum))
            showMsg("复制成功")
        }
        negativeBtn.setOnClickListener {
            dismiss()
        }
    }

    // Each setter stores its value and returns this, so calls can be chained before show().
    fun title(title: String?): BankDialog {
        this.title = title
        return this
    }

    fun payee(payee: String?): BankDialog {
        this.payee = payee
        return this
    }

    fun bankNum(bankNum: String?): BankDialog {
        this.bankNum = bankNum
        return this
    }

    fun bankName(bankName: String?): BankDialog {
        this.bankName = bankName
        return this
    }

    fun  bankSubName(bankSubName: String?): BankDialog {
        this.bankSubName = bankSubName
        return this
    }

    fun  showBankSub(showBankSub: Boolean): BankDialog {
        this.showBankSub = showBankSub
        return this
    }

    fun negativeTxt(text: String?): BankDialog {
        negativeTxt = text
        return this
    }

    // Maps both null and "" to "-". Any other string, including whitespace-only text, is returned
    // unchanged.
    private fun nullDefault(nullDefault: String?): String {
        return if (nullDefault.isNullOrEmpty()) "-"
        else nullDefault
    }

}
