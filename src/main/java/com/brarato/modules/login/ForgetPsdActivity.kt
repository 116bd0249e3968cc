/*
 * Collects a phone number for password recovery and checks it. If it is valid, it opens a
 * picture-code dialog whose find-password callback pushes LoginCheckActivity with action 1 and the
 * cleaned number.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.text.TextUtils
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.PhoneJudgeUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.ext.push
import com.brarato.ui.widget.PicCodeDialog
import com.brarato.utils.EditHelper
import kotlinx.android.synthetic.main.activity_forget_psd.*

class ForgetPsdActivity : BaseActivity() {
    override fun buildView() = R.layout.activity_forget_psd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setNavigationBar()
        phoneTxt.setCursorThemeColor()
        EditHelper().watchEditText(phoneTxt)
        backBtn.setOnClickListener { onBackPressed() }
        nextBtn.setOnClickListener { onNextClick() }
    }

    private fun onNextClick() {
        if (TextUtils.isEmpty(phoneTxt.text)) {
            showError("请输入手机号")
            return
        }
        // Spaces are stripped before validation, so "138 0000 0000" is checked and passed on as
        // "13800000000".
        val phoneNum = phoneTxt.text.toString().replace(" ", "")
        if (PhoneJudgeUtils.isPhoneNum(phoneNum)) {
            showPicDialog(phoneNum)
        } else {
            showError("无效的手机号")
        }
    }

    private fun showPicDialog(phoneNum: String) {
        PicCodeDialog(this, phoneNum).apply {
            toFindPsd {
                // The receiver must be qualified because inside apply, this refers to the dialog,
                // not the activity.
                this@ForgetPsdActivity.push<LoginCheckActivity>("action" to 1, "phoneNum" to phoneNum)
            }
        }
    }


}
