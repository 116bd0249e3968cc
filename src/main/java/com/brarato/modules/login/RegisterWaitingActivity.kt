/*
 * Shows a welcome screen after registration with two paths: preview logs in to a fixed demo
 * account, and purchase opens the Flutter purchase page. The two paths pass the token between
 * caches in opposite directions. Demo login copies the UserCache token into UserTempCache before
 * LoginModel finishes. Purchase copies a non-empty temp token back into UserCache. The menu item
 * sends a mini-program launch request. Back press asks for confirmation, clears the temp cache and
 * restarts at PrimaryLoginActivity.
 */
package com.brarato.modules.login

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.clearTask
import com.brarato.ext.fillArgs
import com.brarato.ext.newTask
import com.brarato.ext.push
import com.brarato.modules.login.bean.LoginReq
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.net.Net
import com.brarato.net.loading
import faraday.bridge.FlutterRoute
import faraday.pushFlutter
import kotlinx.android.synthetic.main.activity_register_waiting.*
import java.net.URLEncoder

class RegisterWaitingActivity : BaseActivity() {
    override fun buildView(): Int  = R.layout.activity_register_waiting
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("Hola，欢迎")

        previewBtn.setOnClickListener { 
            enterDemo()
        }

        purchasedBtn.setOnClickListener {
            jump2Purchase()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        val item = menu.getItem(0)
        item.setIcon(R.drawable.ic_hola_meiqia)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The page address is URL-encoded so that its own ':' and '/' stay inside the url query
        // value of the mini-program path; the method returns true for any selected item.
        val api = WXAPIFactory.createWXAPI(context, "")
        val req = WXLaunchMiniProgram.Req().apply {
            userName = "YOUR_MINI_PROGRAM_ID"
            path = "pages/webview/index?url=" + URLEncoder.encode("https://pages.example/activities/customer-service.html", "utf-8")
            miniprogramType = 0
        }
        api.sendReq(req)

        return true
    }

    private fun enterDemo(){
        loading { 
            //直接走演示
            val api = Net.jsonRetrofit.create(LoginApi::class.java)
            // Fixed demo credentials are used; the token is read from UserCache after the login
            // call and saved in UserTempCache before onLoginSuccess runs.
            val req = LoginReq("10000000000", "DEMO_PASSWORD", "DEMO_PASSWORD", 1)
            val user = api.login(req)
            val token = UserCache.getToken()
            UserTempCache.saveToken(token)
            LoginModel().onLoginSuccess(this@RegisterWaitingActivity, user)
        }
    }

    private fun jump2Purchase(){
        val token = UserTempCache.token
        // An empty temp token leaves UserCache unchanged, and the purchase page opens either way.
        if (token.isNotEmpty()) {
            //临时账号 token 存一下
            UserCache.saveToken(token)
        }
        // 跳转到购买页
        pushFlutter(FlutterRoute.PurchaseHomePage(0))
    }

    override fun onBackPressed() {
        TipDialog(this).show("退出登录？"){
            // 清除自己的 cache。
            UserTempCache.clear()
            // clearTask with newTask drops the existing back stack, and super.onBackPressed runs
            // only inside the confirm callback, so dismissing the dialog keeps the user here.
            push(Intent(this, PrimaryLoginActivity::class.java).fillArgs().clearTask().newTask())
            super.onBackPressed()
        }
    }
}
