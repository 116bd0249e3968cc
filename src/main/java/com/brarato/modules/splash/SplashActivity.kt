/*
 * Runs the launch screen. It drops a duplicate launcher start and shows a privacy dialog on first
 * run. Otherwise it probes the CPU for an emulator and refreshes the stored token, then routes to
 * the main, waiting-for-registration or login screen. Both paths end in skipGuide, which reads the
 * isLogin and isEmulator flags set earlier and finishes this activity. After a refresh, skipGuide
 * runs from the network job's completion handler, so both flags are written before routing reads
 * them.
 */
package com.brarato.modules.splash

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.brarato.App
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.modules.login.LoginPsdActivity
import com.brarato.modules.login.PrimaryLoginActivity
import com.brarato.modules.login.RegisterWaitingActivity
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.usercenter.service.TokenResponse
import com.brarato.net.Net
import com.brarato.net.network
import com.brarato.net.onError
import com.brarato.ui.widget.dialog.PrivacyDialog
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.contains
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    private var isLogin = false
    private var isYXR = false
    private var isEmulator = false
    private var isJinMao = false
    /**
     * Evaluated once at construction, while isJinMao is still false, so this is 1000 ms.
     */
    private val delay = (if (isJinMao) 2000 else 1000).toLong()

    override fun buildView(): Int {
        return R.layout.activity_splash_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-root launcher MAIN start means the task already exists; finishing here returns the
        // user to it instead of restarting the flow.
        if (isProcessAlive()) {
            finish()
            return
        }

        if (Configs.isFirstEnter) {
            if (isYXR) {
                showGuidePage()
            }
            // On first run checkDevice and refreshToken are not called, so isEmulator and isLogin
            // stay false.
            showPrivacy()
        } else {
            checkDevice()
            refreshToken()
        }
    }

    private fun showPrivacy() {
        val dialog = PrivacyDialog(this)
        // Declining ends the whole process rather than just closing this screen.
        dialog.show { isAgree ->
            if (isAgree) {
                onFirstInstall()
            } else {
                finish()
                Process.killProcess(Process.myPid())
            }
        }
    }

    private fun onFirstInstall() {
        Configs.isFirstEnter = false
        App.instance.initLater()
        // With isLogin and isEmulator still false, this always pushes PrimaryLoginActivity.
        if (!isYXR) skipGuide()
    }

    private fun refreshToken() {
        network {
            delay(delay)
            // A token held only in UserTempCache is first copied into UserCache, so the refresh
            // call can use it.
            if (UserCache.token.isNotEmpty() || UserTempCache.token.isNotEmpty()) {
                if (UserCache.token.isEmpty() && UserTempCache.token.isNotEmpty()) {
                    UserCache.saveToken(UserTempCache.token)
                }
                val response: TokenResponse = Net.jsonRetrofit.create(LoginApi::class.java).refreshToken()
                UserCache.saveToken(response.access_token)
                isLogin = true
                UserManager.refreshRequests()
            }

        }.onError { _, _ ->
            UserCache.clearToken()
            // Any exception in the block, including a failed refresh call, clears the saved token
            // and sends routing down the login branch.
            isLogin = false
        }.invokeOnCompletion {
            // Completion fires after success or error alike, so a next screen is always chosen.
            if (Configs.versionCode != 8989 && isYXR) {
                showGuidePage()
            } else {
                skipGuide()
            }
        }
    }

    private fun showGuidePage() {
        val guidePage: RelativeLayout = findViewById(R.id.guidePage)
        guidePage.setVisible(true)
        val viewPager: ViewPager2 = findViewById(R.id.viewPager)
        viewPager.adapter = GuideAdapter(::skipGuide)
        viewPager.registerOnPageChangeCallback(OnGuidePageChange(guidePage))
        val skipBtn: TextView = findViewById(R.id.skipBtn)
        skipBtn.setOnClickListener {
            skipGuide()
        }
    }

    private fun skipGuide() {
        // isLogin is true only after refreshToken's block finished without error.
        if (isLogin) {
            jump2TargetPage()
        } else {
            if (isEmulator) {
                push<LoginPsdActivity>()
            } else {
                push<PrimaryLoginActivity>()
            }
        }
        // Finishing right after the push removes the splash from the back stack.
        finish()
    }

    private fun jump2TargetPage() {
        when {
            // Checked in order: demo users and flag 1 open main; flag 0 drops the temporary token
            // and waits for registration; any other value falls back to login.
            UserCache.isDemo -> {
                MainActivity.open(this)
            }
            UserTempCache.activityFlag == 1 -> {
                MainActivity.open(this)
            }
            UserTempCache.activityFlag == 0 -> {
                UserTempCache.clearToken()
                push<RegisterWaitingActivity>()
            }
            else -> {
                if (isEmulator) {
                    push<LoginPsdActivity>()
                } else {
                    push<PrimaryLoginActivity>()
                }
            }
        }
        // Zero resource ids turn off the transition animation.
        overridePendingTransition(0, 0)
    }

    // Launched again from the launcher while the task already exists
    private fun isProcessAlive(): Boolean {
        return (!isTaskRoot
                && intent != null
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.action != null
                && intent.action!!.equals(Intent.ACTION_MAIN))
    }

    // Treats an Intel or AMD CPU as an emulator
    private fun checkDevice() = launch(Dispatchers.IO) {
        try {
            // Reads all of cpuinfo through cat; lines are joined without separators, which is
            // enough for a substring search.
            val pc = ProcessBuilder("/system/bin/cat", "/proc/cpuinfo").start()
            val strb = StringBuffer()
            val buff = BufferedReader(InputStreamReader(pc.inputStream, "utf-8"))
            var readLine: String?
            while (buff.readLine().also { readLine = it } != null) {
                strb.append(readLine)
            }
            buff.close()
            // Matching ignores case, so "Intel" or "AMD" count; this runs on an IO thread while
            // refreshToken waits out its delay.
            isEmulator = strb.contains("intel", true) || strb.contains(
                "amd",
                true
            )
        } catch (e: Exception) {
            // Any failure leaves isEmulator false, so the device is routed as a phone.
            e.printStackTrace()
        }
    }
}
