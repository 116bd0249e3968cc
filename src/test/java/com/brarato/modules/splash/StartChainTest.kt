/*
 * Runs the app's start from the launcher intent through SplashActivity. On a first launch the
 * privacy dialog shows. Agreeing clears Configs.isFirstEnter, starts the Flutter engine and push
 * registration, and leads to PrimaryLoginActivity, whose login button then leads to LoginActivity.
 * Declining finishes the splash with nothing started and isFirstEnter still true. A later launch
 * skips the dialog and goes straight to a login screen.
 */
package com.brarato.modules.splash

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.modules.login.LoginActivity
import com.brarato.modules.login.LoginPsdActivity
import com.brarato.modules.login.PrimaryLoginActivity
import com.brarato.ui.widget.dialog.PrivacyDialog
import com.mixpush.core.GetRegisterIdCallback
import com.mixpush.core.MixPushClient
import com.mixpush.core.MixPushPlatform
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start as a phone runs it: App, then the launcher.
 */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    /**
     * The MAIN action with the LAUNCHER category matches how the launcher starts the splash.
     */
    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup()

    /**
     * idleFor runs the main-looper tasks that fall due within the given time; with 0 seconds it
     * runs only those already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun firstLaunchAgreeStartsPushAndFlutterThenLogin() {
        val splash = launch().get()
        // The dialog is only read after this idle, since showing it is work on the main looper.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.positiveBtn).performClick()
        idle()

        assertFalse(Configs.isFirstEnter)
        assertNotNull(Faraday.engine.dartExecutor)
        // regId is checked right after the call, so the check passes only if getRegisterId runs
        // the callback before it returns.
        var regId: String? = null
        MixPushClient.getInstance().getRegisterId(splash, object : GetRegisterIdCallback() {
            override fun callback(platform: MixPushPlatform?) {
                regId = platform?.regId
            }
        })
        assertNotNull(regId)
        // After agreeing, the splash must have finished and handed over to the next screen.
        assertTrue(splash.isFinishing)

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(PrimaryLoginActivity::class.java.name, next.component?.className)
        // The one-tap stand-in reports no token, so the SMS login opens.
        val primary = Robolectric.buildActivity(PrimaryLoginActivity::class.java, next).setup().get()
        primary.findViewById<TextView>(R.id.btn_login).performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(primary).nextStartedActivity.component?.className)
    }

    @Test
    fun declineEndsTheSplash() {
        val splash = launch().get()
        idle()
        (ShadowDialog.getLatestDialog() as PrivacyDialog).findViewById<TextView>(R.id.negativeBtn).performClick()
        idle()

        assertTrue(splash.isFinishing)
        // Declining leaves isFirstEnter true, so the dialog would show again on the next launch.
        assertTrue(Configs.isFirstEnter)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterLaunchWithoutTokenGoesToLogin() {
        // Setting isFirstEnter to false first makes this launch count as a later one, so no
        // privacy dialog is expected.
        Configs.isFirstEnter = false
        val splash = launch().get()
        // The clock is moved two seconds forward, so navigation the splash posts with a delay of
        // up to that length runs.
        idle(2)

        assertEquals(null, ShadowDialog.getLatestDialog())
        val next = shadowOf(splash).nextStartedActivity.component?.className
        // SplashActivity treats an Intel or AMD CPU as an emulator and opens the password login there.
        assertTrue(next, next == PrimaryLoginActivity::class.java.name || next == LoginPsdActivity::class.java.name)
    }
}
