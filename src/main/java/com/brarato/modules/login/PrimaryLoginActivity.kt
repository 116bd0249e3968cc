/*
 * Runs the first login screen, where the login, register and demo buttons each record in a
 * preference whether login was tapped and then start the flavor-specific AuthHelper flow. A
 * Loading dialog covers the auth step and is dismissed when the callback arrives or when the
 * activity pauses. A null or empty token sends the user on to LoginActivity. Any other token is
 * exchanged inside a network block for a user, which LoginModel then completes. The background
 * image replays a zoom-out animation each time the screen starts.
 */
package com.brarato.modules.login

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import com.brarato.BuildConfig
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.Loading
import com.brarato.ext.fillArgs
import com.brarato.ext.flavorName
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.modules.login.model.AuthHelper
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.net.Environment
import com.brarato.net.Net
import com.brarato.net.network
import kotlinx.android.synthetic.main.activity_primary_login.*
import com.brarato.modules.contract_tenant.activity.PrefDelegate

class PrimaryLoginActivity : BaseActivity() {

    private var loading: Loading? = null

    private val authHelper by lazy { AuthHelper(this) }
    /**
     * Persisted through PrefDelegate with a default of true; every button writes it before calling
     * authLogin, so the flag is set by the time auth begins.
     */
    private var isTapLogin by PrefDelegate(true)

    override fun buildView(): Int = R.layout.activity_primary_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Environment.showPicker(img_logo)
        setImmersiveBar()
        setNavigationBar()

        btn_login.setOnClickListener {
            isTapLogin = true
            authLogin()
        }
        btn_register.setOnClickListener {
            isTapLogin = false
            authLogin()
        }

        // The demo entry is visible only in the "Brarato" flavor.
        demoBtn.setVisible(BuildConfig.FLAVOR == "Brarato")
        demoBtn.setOnClickListener {
            isTapLogin = false
            authLogin()
        }
    }

    private fun authLogin() {
        loading = Loading.show(this)
        // The callback also forwards isShowAuthFailTip to LoginActivity as an argument when no
        // usable token comes back.
        this.authHelper.init(flavorName) { token, isShowAuthFailTip ->
            loading?.dismiss()
            if(token.isNullOrEmpty()){
                push(Intent(this, LoginActivity::class.java).fillArgs("isShowAuthFailTip" to isShowAuthFailTip), null)
            } else {
                login(token)
            }
        }
    }

    private fun login(token: String) = network {
        val api = Net.jsonRetrofit.create(LoginApi::class.java)
        val user = api.loginAuth(token)
        LoginModel().onLoginSuccess(this@PrimaryLoginActivity, user)
    }

    override fun onStart() {
        super.onStart()
        animateBg()
    }

    override fun onPause() {
        super.onPause()
        // The callback may not have arrived yet, so the dialog is closed here rather than left
        // over a paused screen.
        loading?.dismiss()
    }

    private fun animateBg() {
        // Both axes scale from 1.4 to 1.0 together over 4000 ms, which gives a slow zoom-out, and
        // onStart restarts it on every return to the foreground.
        val objectAnimatorX = ObjectAnimator.ofFloat(img_login_bg, "scaleX", 1.4f, 1.0f)
        val objectAnimatorY = ObjectAnimator.ofFloat(img_login_bg, "scaleY", 1.4f, 1.0f)
        AnimatorSet().apply {
            duration = 4000
            play(objectAnimatorX).with(objectAnimatorY)
        }.start()
    }
}
