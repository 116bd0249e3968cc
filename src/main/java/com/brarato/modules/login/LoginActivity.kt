/*
 * Drives a quick login or sign-up screen. A preference-backed flag picks the wording and which
 * controls show, and the privacy checkbox gates the flow. A valid phone number opens a
 * picture-code dialog whose login callback pushes LoginCheckActivity with that number.
 * onCheckCodeClick must store phoneNum before showPicDialog reads it, and the password-login
 * button replaces this screen with LoginPsdActivity.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.PhoneJudgeUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.aboutService
import com.brarato.ext.checkPrivacy
import com.brarato.ext.click
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.ext.push
import com.brarato.ext.RichText
import com.brarato.net.Environment
import com.brarato.ui.widget.PicCodeDialog
import com.brarato.utils.EditHelper
import kotlinx.android.synthetic.main.activity_login_new.*
import com.brarato.modules.contract_tenant.activity.PrefDelegate

class LoginActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_login_new
    private val isTapLogin by PrefDelegate(true)

    /**
     * Computed once when the activity object is built, so a later change to the flag does not
     * update the wording on this instance.
     */
    private val txt = if (isTapLogin) "登录" else "注册"

    /**
     * Starts unchecked on every new instance, and only the privacy checkbox toggles it, so each
     * visit requires a fresh tick.
     */
    private var agree = false
    private var phoneNum: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setPrivacyPolicy()
        txt_title.text = String.format("快捷%s", txt)
        loginPwdBtn.visibility = if (isTapLogin) View.VISIBLE else View.GONE
        txt_register_tip.visibility = if (isTapLogin) View.GONE else View.VISIBLE
        backBtn.setOnClickListener { onBackPressed() }
        EditHelper().watchEditText(loginInput)
        loginPwdBtn.onClick { jump2LoginPwd() }
        loginCheckCodeBtn.onClick { onCheckCodeClick() }
        loginInput.setCursorThemeColor()

        loginInput.requestFocus()
        KeyBoardUtils.openKeyboard(this, loginInput)
        // Callers can pass isShowAuthFailTip to show a tip that password-free login or sign-up
        // failed and a verification code should be used instead.
        if (intent.getBooleanExtra("isShowAuthFailTip", false)) {
            val tip = String.format("免密%s异常请使用验证码%s", txt, txt)
            TipDialog(this).showTip("", tip)
        }

        Environment.showPicker(background)
    }


    private fun onCheckCodeClick() {
        if (TextUtils.isEmpty(loginInput.text)) {
            showError("请输入手机号")
            return
        }
        // Agreement is checked only after the field is known to be non-empty, so an empty field
        // reports the phone error first.
        if (!agree) {
            TipDialog(this).showTip("", "请阅读并勾选同意" + getString(R.string.app_name) + "隐私协议及服务条款")
            return
        }
        // Stored in the field because showPicDialog reads it with !!, which would throw if this
        // assignment were skipped.
        phoneNum = loginInput.text.toString().replace(" ", "")

        if (PhoneJudgeUtils.isPhoneNum(phoneNum)) {
            showPicDialog()
        } else {
            showError("无效的手机号")
        }
    }

    private fun showPicDialog() {
        PicCodeDialog(this, phoneNum!!).apply {
            toLogin { push<LoginCheckActivity>("phoneNum" to phoneNum) }
        }
    }

    private fun setPrivacyPolicy() {
        privacyText.movementMethod = LinkMovementMethod.getInstance()
        val orgName = getString(R.string.app_name)
        // Each white link runs its action on tap; the LinkMovementMethod set above is what lets
        // these spans receive clicks.
        val priv = "隐私协议".click(findColor(R.color.white)) { checkPrivacy(orgName) }
        val server = "服务条款".click(findColor(R.color.white)) { aboutService(orgName) }
        privacyText.text = RichText("我已阅读并同意 $orgName ", priv, "及", server)
        privacyCheck.setOnClickListener {
            agree = !agree
            privacyCheck.setImageResource(if (agree) R.drawable.ic_check_true else R.drawable.ic_check_false)
        }
    }

    private fun jump2LoginPwd() {
        push<LoginPsdActivity>()
        finish()
    }
}
