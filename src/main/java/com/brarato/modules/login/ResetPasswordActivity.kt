/*
 * Checks the two password fields on the device, then sends the phone number and the new password
 * through UserService.modifyPsw. When the enqueue callback runs, it shows a message and opens the
 * password login. The phone number comes from the "phoneNum" extra given by the earlier SMS step.
 */
package com.brarato.modules.login

import android.content.Intent
import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.clearTask
import com.brarato.ext.newTask
import com.brarato.modules.usercenter.service.UserService
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import kotlinx.android.synthetic.main.activity_reset_password.*

/**
 * The last step of "forgot password": the phone has passed the SMS check, and a new password is set
 * for it. Then the password login opens again.
 */
class ResetPasswordActivity : BaseActivity() {
    override fun buildView() = R.layout.activity_reset_password

    // Empty when the extra is missing, and the request is then still sent with an empty mobile.
    private val phoneNum by lazy { intent.getStringExtra("phoneNum") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backBtn.setOnClickListener { onBackPressed() }
        submitBtn.setOnClickListener { onSubmit() }
    }

    private fun onSubmit() {
        val password = passwordTxt.text.toString()
        // Only emptiness and a match between the two fields are checked here; there is no length
        // or strength check.
        if (password.isEmpty()) {
            showError("请输入新密码")
            return
        }
        if (password != confirmTxt.text.toString()) {
            showError("两次输入的密码不一致")
            return
        }
        Net.rxRetrofit.create(UserService::class.java)
            .modifyPsw(mapOf("mobile" to phoneNum, "password" to password))
            .enqueue(this) {
                showMsg("密码已重置，请重新登录")
                startActivity(Intent(this, LoginPsdActivity::class.java).clearTask().newTask())
            }
    }
}
