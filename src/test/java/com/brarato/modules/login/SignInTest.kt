package com.brarato.modules.login

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.splash.SplashActivity
import com.brarato.net.Environment
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.ui.widget.PicCodeDialog
import faraday.activity.FlutterContainerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Signing in and the session, from the login screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @get:Rule
    val backend = Backend()

    /**
     * These are two accounts: in these tests, active reaches home, while waiting lands on
     * RegisterWaitingActivity.
     */
    private val active = "13800000003"
    private val waiting = "13800000001"

    /**
     * Without an intent, an explicit intent for the class is used.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(RuntimeEnvironment.getApplication(), type)).setup().get()

    private fun nextOf(activity: Activity): Intent {
        // Starts often follow an asynchronous reply, so this waits. nextStartedActivity then
        // consumes the intent, so the next call sees the following start.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Asks for an SMS code from a login screen: phone, picture code, then the SMS screen opens. */
    private fun requestSms(screen: Activity, phone: String, input: Int, button: Int): Intent {
        screen.findViewById<EditText>(input).setText(phone)
        screen.findViewById<View>(button).performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? PicCodeDialog)?.findViewById<ImageView>(R.id.codeImg)?.drawable is BitmapDrawable }
        val dialog = ShadowDialog.getLatestDialog() as PicCodeDialog
        dialog.findViewById<EditText>(R.id.codeTxt).setText(backend.server.lastPictureCode())
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        val next = nextOf(screen)
        // Every path that requests an SMS code is expected to lead to LoginCheckActivity.
        assertEquals(LoginCheckActivity::class.java.name, next.component?.className)
        return next
    }

    /**
     * code[i] needs at least six characters. A shorter code throws IndexOutOfBoundsException.
     */
    private fun typeCode(check: Activity, code: String) {
        listOf(R.id.codeTxt1, R.id.codeTxt2, R.id.codeTxt3, R.id.codeTxt4, R.id.codeTxt5, R.id.codeTxt6)
            .forEachIndexed { i, id -> check.findViewById<EditText>(id).setText(code[i].toString()) }
    }

    private fun smsLoginScreen(): LoginActivity = open(LoginActivity::class.java).also {
        // The privacy checkbox is ticked before any code is requested on this screen.
        it.findViewById<View>(R.id.privacyCheck).performClick()
    }

    /** Signs in on the password screen: the intent it started. */
    private fun passwordLogin(phone: String, password: String): Intent {
        val screen = open(LoginPsdActivity::class.java)
        screen.findViewById<EditText>(R.id.phoneTxt).setText(phone)
        screen.findViewById<EditText>(R.id.passwordTxt).setText(password)
        screen.findViewById<View>(R.id.loginBtn).performClick()
        return nextOf(screen)
    }

    @Test
    fun smsLoginWithTheIssuedCodeReachesHomeAndFillsTheCaches() {
        val login = smsLoginScreen()
        val check = open(LoginCheckActivity::class.java, requestSms(login, active, R.id.loginInput, R.id.loginCheckCodeBtn))
        typeCode(check, backend.server.smsCode(active))

        assertEquals(MainActivity::class.java.name, nextOf(check).component?.className)
        // A successful SMS login leaves a non-empty token in UserCache.
        assertTrue(UserCache.token.isNotEmpty())
        // The lookup tables are in the database and the permission codes are cached.
        idleUntil {
            LitePal.findAll(CityData::class.java).size == 3 && LitePal.findAll(CityAreaData::class.java).size == 4 &&
                IdCardTypeData.findByKey(1) != null && UserManager.hasPermission("FMCONINFO_A")
        }
        // A code the account lacks stays false, so the cache holds only granted codes.
        assertTrue(!UserManager.hasPermission("SYSCOSTLOG_M"))
    }

    @Test
    fun aWrongSmsCodeShowsTheServersError() {
        val check = open(LoginCheckActivity::class.java, requestSms(smsLoginScreen(), active, R.id.loginInput, R.id.loginCheckCodeBtn))
        // Whichever code was issued, this picks a six-digit code that differs from it.
        val wrong = if (backend.server.smsCode(active) == "000000") "111111" else "000000"
        typeCode(check, wrong)

        idleUntil { ShadowToast.showedToast("短信验证码错误") }
        // After the error, nothing was started and the token is still empty.
        assertEquals(null, shadowOf(check).nextStartedActivity)
        assertEquals("", UserCache.token)
    }

    @Test
    fun leavingTheSmsScreenToReadTheCodeKeepsTheCountdownAndTheConfirmWaitsForTheCheck() {
        val intent = requestSms(smsLoginScreen(), active, R.id.loginInput, R.id.loginCheckCodeBtn)
        val firstDialog = ShadowDialog.getLatestDialog()
        // The controller is kept so the test can drive pause, stop and restart.
        val controller = Robolectric.buildActivity(LoginCheckActivity::class.java, intent).setup()
        val check = controller.get()
        // The user switches to the messages app for a while, then comes back.
        controller.pause().stop()
        // Ten seconds pass while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        controller.restart().resume()

        typeCode(check, if (backend.server.smsCode(active) == "000000") "111111" else "000000")
        val confirm = check.findViewById<View>(R.id.confirmBtn)
        // Confirm is disabled while the check is pending and re-enabled once the server's error
        // arrives.
        assertFalse(confirm.isEnabled)
        idleUntil { ShadowToast.showedToast("短信验证码错误") }
        assertTrue(confirm.isEnabled)

        // Another 60 seconds, 70 in all, outlasts the countdown, so the resend text is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        val resend = check.findViewById<TextView>(R.id.resetTxt)
        assertEquals("重发短信验证码", resend.text.toString())
        resend.performClick()
        // Resending opens a new PicCodeDialog instead of reusing the first one.
        assertNotSame(firstDialog, ShadowDialog.getLatestDialog() as PicCodeDialog)
    }

    @Test
    fun passwordLoginChecksThePassword() {
        val screen = open(LoginPsdActivity::class.java)
        screen.findViewById<EditText>(R.id.phoneTxt).setText(active)
        screen.findViewById<EditText>(R.id.passwordTxt).setText("wrong")
        screen.findViewById<View>(R.id.loginBtn).performClick()
        idleUntil { ShadowToast.showedToast("密码错误") }
        assertEquals("", UserCache.token)

        // The same screen is retried with the correct password and now reaches home.
        screen.findViewById<EditText>(R.id.passwordTxt).setText("Ln@123456")
        screen.findViewById<View>(R.id.loginBtn).performClick()
        assertEquals(MainActivity::class.java.name, nextOf(screen).component?.className)
    }

    @Test
    fun forgotPasswordResetsItAndTheNewOneLogsIn() {
        val forget = open(ForgetPsdActivity::class.java)
        val checkIntent = requestSms(forget, active, R.id.phoneTxt, R.id.nextBtn)
        // On this path the check intent carries action 1, and from it the check screen leads to
        // ResetPasswordActivity below.
        assertEquals(1, checkIntent.getIntExtra("action", 0))
        val check = open(LoginCheckActivity::class.java, checkIntent)
        typeCode(check, backend.server.smsCode(active))
        val reset = open(ResetPasswordActivity::class.java, nextOf(check).also {
            assertEquals(ResetPasswordActivity::class.java.name, it.component?.className)
        })
        reset.findViewById<EditText>(R.id.passwordTxt).setText("New@654321")
        reset.findViewById<EditText>(R.id.confirmTxt).setText("New@654321")
        reset.findViewById<View>(R.id.submitBtn).performClick()
        assertEquals(LoginPsdActivity::class.java.name, nextOf(reset).component?.className)

        val screen = open(LoginPsdActivity::class.java)
        screen.findViewById<EditText>(R.id.phoneTxt).setText(active)
        screen.findViewById<EditText>(R.id.passwordTxt).setText("New@654321")
        screen.findViewById<View>(R.id.loginBtn).performClick()
        assertEquals(MainActivity::class.java.name, nextOf(screen).component?.className)
    }

    @Test
    fun aWaitingAccountLandsOnTheWaitingPageAndPreviewLogsInTheDemo() {
        // "注册" on the first screen puts the SMS login in register mode.
        val primary = open(PrimaryLoginActivity::class.java)
        primary.findViewById<View>(R.id.btn_register).performClick()
        val login = open(LoginActivity::class.java, nextOf(primary))
        login.findViewById<View>(R.id.privacyCheck).performClick()
        // The waiting account completes the SMS check in register mode.
        val check = open(LoginCheckActivity::class.java, requestSms(login, waiting, R.id.loginInput, R.id.loginCheckCodeBtn))
        typeCode(check, backend.server.smsCode(waiting))

        val waitingPage = open(RegisterWaitingActivity::class.java, nextOf(check).also {
            assertEquals(RegisterWaitingActivity::class.java.name, it.component?.className)
        })
        // Preview on the waiting page leads to home with UserCache.isDemo set.
        waitingPage.findViewById<View>(R.id.previewBtn).performClick()
        assertEquals(MainActivity::class.java.name, nextOf(waitingPage).component?.className)
        assertTrue(UserCache.isDemo)
    }

    @Test
    fun anInvalidTokenSendsTheAppBackToLogin() {
        Configs.isFirstEnter = false
        UserCache.saveToken("expired-token")
        open(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

        val app = shadowOf(RuntimeEnvironment.getApplication())
        var relogin: Intent? = null
        idleUntil {
            // This drains every started intent, keeps the one whose data scheme is "login", and
            // repeats until it has appeared.
            generateSequence { app.nextStartedActivity }.firstOrNull { it.data?.scheme == "login" }?.let { relogin = it }
            relogin != null
        }
        // The relogin intent is implicit, so the package manager resolves which activity it
        // reaches.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(relogin!!, 0)
        assertEquals(PrimaryLoginActivity::class.java.name, target?.activityInfo?.name)
        // The rejected token was cleared.
        assertEquals("", UserCache.token)
    }

    @Test
    fun theHostDialogPointsTheAppAtAnotherBackend() {
        val here = Environment.host
        // The working host is saved, then replaced with an unreachable port so that requests
        // succeed only if the dialog restores it.
        Environment.host = "http://127.0.0.1:9/api/v1/"
        val login = smsLoginScreen()
        // A long press on the background opens the host dialog.
        login.findViewById<View>(R.id.background).performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ipTxt).setText(here)
        dialog.findViewById<TextView>(R.id.okBtn).performClick()
        assertEquals(here, Environment.host)

        requestSms(login, active, R.id.loginInput, R.id.loginCheckCodeBtn)
        // An issued SMS code shows the request reached the host typed in the dialog.
        assertNotEquals(null, backend.server.smsCode(active))
    }

    @Test
    fun theFirstLoginTellsDartTheLookupTablesAreRefreshed() {
        consentGiven()
        assertEquals(MainActivity::class.java.name, passwordLogin(active, "Ln@123456").component?.className)
        // sentOn lists messages the native side sent to Dart. One of them must be
        // "settings_refresh" after the first login.
        idleUntil { Faraday.engine.dartExecutor.sentOn(Faraday.NOTIFICATION_CHANNEL).any { it.method == "settings_refresh" } }
        assertEquals(3, LitePal.findAll(CityData::class.java).size)
    }

    @Test
    fun theNextAccountAfterALogoutGetsNoneOfThePreviousPermissions() {
        consentGiven()
        passwordLogin(active, "Ln@123456")
        idleUntil { UserManager.hasPermission("FMCONINFO_A") }
        backend.settle()
        // A Flutter container hosts the logout call, and the login screen it starts is read from
        // it.
        val page = open(FlutterContainerActivity::class.java)
        Faraday.engine.dartExecutor.callFromDart(Faraday.COMMON_CHANNEL, "Account#logout", null)

        // The waiting account registers on the login screen the logout opened.
        val primary = open(PrimaryLoginActivity::class.java, nextOf(page))
        primary.findViewById<View>(R.id.btn_register).performClick()
        val login = open(LoginActivity::class.java, nextOf(primary))
        login.findViewById<View>(R.id.privacyCheck).performClick()
        val check = open(LoginCheckActivity::class.java, requestSms(login, waiting, R.id.loginInput, R.id.loginCheckCodeBtn))
        typeCode(check, backend.server.smsCode(waiting))
        assertEquals(RegisterWaitingActivity::class.java.name, nextOf(check).component?.className)

        // Permission codes fetched through the Dart channel are empty for the new account, and the
        // native check agrees below.
        val codes = Faraday.engine.dartExecutor.callFromDart(Faraday.COMMON_CHANNEL, "PermissionFeature#fetchPermissionCodes", null)
        assertEquals(emptyList<String>(), codes.result)
        assertFalse(UserManager.hasPermission("FMCONINFO_A"))
    }
}
