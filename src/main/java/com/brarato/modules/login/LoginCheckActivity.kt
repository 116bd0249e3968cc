/*
 * Checks an SMS code for the phone number passed in the intent, then either logs in or opens
 * password reset, depending on the intent's "action" extra. Six edit boxes feed a GridEditHelper
 * whose callback stores the entered text and submits it, and the confirm button resubmits that
 * stored text. A 60-second countdown keeps the resend label inactive. When it ends, the label
 * opens a picture-code dialog, and a successful send from that dialog restarts the countdown and
 * makes the label inactive again. While the check runs, a spinner replaces the confirm text and
 * the button stays disabled.
 */
package com.brarato.modules.login

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.getPrimary
import com.brarato.ext.getString
import com.brarato.ext.push
import com.brarato.ext.RichText
import com.brarato.ext.rotateRepeat
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.net.network
import com.brarato.net.onError
import com.brarato.modules.login.bean.LoginReq
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.service.entity.response.User
import com.brarato.ui.widget.PicCodeDialog
import com.brarato.utils.GridEditHelper
import kotlinx.android.synthetic.main.activity_login_check.*

class LoginCheckActivity : BaseActivity() {
    private var loading: ObjectAnimator? = null
    private val phoneNum by lazy { intent.getString("phoneNum") }
    // Runs 60 seconds with one-second ticks, and each tick shows whole seconds left, so 59999 ms
    // remaining displays as 59.
    private val countDown = object : CountDownTimer(60 * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            val time = "${millisUntilFinished / 1000}"
            resetTxt.text = "重新获取($time)"
        }

        override fun onFinish() {
            resetTxt.setTxtColor(R.color.white)
            resetTxt.text = "重发短信验证码"
            // The resend listener is attached only after the countdown finishes, and showPicDialog
            // removes it when the countdown restarts.
            resetTxt.setOnClickListener { showPicDialog() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setNavigationBar()
        init()
    }

    override fun buildView() = R.layout.activity_login_check

    private fun init() {
        backBtn.setOnClickListener { onBackPressed() }
        // Shared by both lambdas below; it stays empty until GridEditHelper reports text, so an
        // early confirm fails the length check.
        var inputTxt = ""
        val editArray = arrayOf(codeTxt1, codeTxt2, codeTxt3, codeTxt4, codeTxt5, codeTxt6)
        GridEditHelper(editArray) {
            inputTxt = it
            onConfirm(it)
        }
        confirmBtn.setOnClickListener { onConfirm(inputTxt) }
        // Shown as "xxx xxxx xxxx"
        val editPhoneNum = StringBuffer(phoneNum)
        // The second index counts the first inserted space, so "13812345678" becomes "138
        // 12345678" and then "138 1234 5678"; phoneNum needs at least 8 characters.
        editPhoneNum.insert(3, " ").insert(8, " ")
        tipTxt.text = RichText("已发送6位验证码至 ", editPhoneNum.getPrimary())
        countDown.start()
        codeTxt1.requestFocus()
    }

    private fun startLoading() {
        confirmBtn.text = ""
        // Kept so stopLoading can end the same animator.
        loading = loadingView.rotateRepeat(2000L)
        loadingView.setVisible(true)
    }

    private fun stopLoading() {
        confirmBtn.setText(R.string.tx_confirm)
        loading?.end()
        loadingView.setVisible(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks from updating the views once the screen is gone.
        countDown.cancel()
    }

    private fun onConfirm(code: String) {
        // Only shorter codes are rejected; longer text passes on to the request.
        if (code.length < 6) {
            showError("请填写6位验证码")
            return
        }
        KeyBoardUtils.closeKeyboard(this, codeTxt6)
        // Blocks repeat submits until invokeOnCompletion re-enables it, after either success or
        // failure.
        confirmBtn.isEnabled = false
        checkCode(code)
    }

    private fun checkCode(code: String) {
        network {
            startLoading()
            val req = Net.jsonRetrofit.create(CheckCodeApi::class.java)
            // The response is discarded; if this call throws, onChecked is skipped and onError
            // shows the message.
            req.checkMessageCode(phoneNum, code)
            onChecked(code)
        }.onError { _, msg ->
            showError(msg)
        }.invokeOnCompletion {
            stopLoading()
            confirmBtn.isEnabled = true
        }
    }

    private fun onChecked(code: String) {
        // A missing extra defaults to 0, which means login; values other than 0 and 1 do nothing.
        when (intent.getIntExtra("action", 0)) {
            0 -> {
                login(phoneNum, code)
            }
            1 -> {
                push<ResetPasswordActivity>("phoneNum" to phoneNum)
            }
        }
    }

    fun login(mobile: String, code: String) {
        loading {
            val api = Net.jsonRetrofit.create(LoginApi::class.java)
            // Carries the SMS code with an empty password and type 2, whereas the password screen
            // sends type 1.
            val req = LoginReq(mobile, code, "", 2)
            val user: User = api.login(req)
            LoginModel().onLoginSuccess(this@LoginCheckActivity, user)
        }
    }

    private fun showPicDialog() {
        PicCodeDialog(this, phoneNum).toLogin {
            showMsg("验证码已发送")
            countDown.start()
            // Dims the label while the new countdown runs.
            resetTxt.setTxtColor("#66FFFFFF")
            resetTxt.setOnClickListener(null)
        }
    }

    override fun onBackPressed() {
        // Leaving goes through a confirmation, and only the positive button performs the real back
        // action.
        TipDialog(this).message("短信验证码已发送，确认返回？")
                .onPositive { super.onBackPressed() }
                .positiveTxt("返回")
                .negativeTxt("再等等")
                .show()
    }
}
