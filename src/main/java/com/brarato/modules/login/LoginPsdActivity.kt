/*
 * Handles password login: it checks the phone and password fields, sends a type-1 login request
 * and passes the returned user to LoginModel. The other buttons open the forgot-password screen,
 * or the code-login screen, which replaces this one.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.text.TextUtils
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.push
import com.brarato.modules.login.bean.LoginReq
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.net.Net
import com.brarato.net.Environment
import com.brarato.net.loading
import com.brarato.utils.EditHelper
import kotlinx.android.synthetic.main.activity_login_psd.*

class LoginPsdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        backBtn.setOnClickListener { onBackPressed() }
        forgetPsdBtn.setOnClickListener { onForgetPassword() }
        loginBtn.setOnClickListener { onLoginClicked() }
        loginVerificationCodeBtn.setOnClickListener { jump2Login() }

        EditHelper().watchEditText(phoneTxt)
        EditHelper().editOnSizeChange(passwordTxt)

        phoneTxt.setCursorThemeColor()
        passwordTxt.setCursorThemeColor()

        phoneTxt.requestFocus()
        Environment.showPicker(background)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the keyboard returns with the phone field focused after coming
        // back from another screen.
        KeyBoardUtils.openKeyboard(this, phoneTxt)
    }

    private fun onLoginClicked() {
        if (TextUtils.isEmpty(phoneTxt.text)) {
            showError("请输入手机号")
            return
        }
        // Spaces are removed before the length check, so "138 1234 5678" counts as 11 characters
        // and passes.
        val phone = phoneTxt.text.toString().replace(" ", "")
        if (phone.length != 11) {
            showError("手机号格式不正确")
            return
        }
        if (TextUtils.isEmpty(passwordTxt.text)) {
            showError("请输入密码")
            return
        }
        val password = passwordTxt.text.toString()
        KeyBoardUtils.closeKeyboard(this, passwordTxt)
        // loading runs the suspend request, and the keyboard is closed before it starts.
        loading { loginPsdRequest(phone, password) }
    }

    private suspend fun loginPsdRequest(phone: String, password: String) {
        // Leaves the code slot empty and uses type 1, while the SMS screen sends the code with an
        // empty password and type 2.
        val user = Net.jsonRetrofit.create(LoginApi::class.java).login(LoginReq(phone, "", password, 1))
        LoginModel().onLoginSuccess(this, user)
    }

    private fun onForgetPassword() {
        push<ForgetPsdActivity>()
    }


    override fun buildView(): Int {
        return R.layout.activity_login_psd
    }

    private fun jump2Login() {
        push<LoginActivity>()
        // Finishes this screen so that going back from LoginActivity does not return here.
        finish()
    }
}
