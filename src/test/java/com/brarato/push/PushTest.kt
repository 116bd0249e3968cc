/*
 * Drives the push pipeline through MixPushClient's entry points and checks the effects: a
 * registration id reaches the fake backend after sign-in, an arrived message plays its sound and
 * shows an ImageDialog only while the process is in the foreground, and a clicked message launches
 * the app and forwards the raw payload to Dart. payload builds the JSON that every push carries,
 * and foreground rewrites the activity manager's process list so the app's importance decides
 * which branch runs. Backend is a JUnit rule field, so JUnit applies it around each test.
 */
package com.brarato.push

import android.app.ActivityManager
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.brarato.Backend
import com.brarato.R
import com.brarato.base.widget.dialog.ImageDialog
import com.brarato.common.UserManager
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.message.utils.MediaPlayerRawUtils
import com.brarato.consentGiven
import com.mixpush.core.GetRegisterIdCallback
import com.mixpush.core.MixPushClient
import com.mixpush.core.MixPushPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The push service's registration reaches the backend, and pushes arrive and are clicked.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun engineStarted() {
        consentGiven()
    }

    /**
     * soundFile is written unquoted as null when sound is null and quoted otherwise. For pushType
     * 2 and sound "x.mp3" the tail reads "soundFile":"x.mp3","pushType":2. The router argument
     * fills the router field; the arrived-push test passes an image address there.
     */
    private fun payload(pushType: Int, sound: String?, router: String = "") =
        """{"userId":2,"companyId":1,"templateId":4,"msgBizTitle":"维修任务","msgBizType":1,"router":"$router",""" +
            """"routerParam":{"billType":0,"contractId":0},"soundFile":${sound?.let { "\"$it\"" }},"pushType":$pushType}"""

    /**
     * Only one process, the app's own with its pid, is reported, so its importance alone decides
     * the check. The tests use IMPORTANCE_FOREGROUND and IMPORTANCE_CACHED.
     */
    private fun foreground(importance: Int) {
        val info = ActivityManager.RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), arrayOf(app.packageName))
        info.importance = importance
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(info))
    }

    @Test
    fun afterLoginTheRegistrationIdReachesTheBackend() {
        var regId: String? = null
        MixPushClient.getInstance().getRegisterId(app, object : GetRegisterIdCallback() {
            override fun callback(platform: MixPushPlatform?) {
                regId = platform?.regId
            }
        })
        // regId is read right after getRegisterId returns, with no waiting, so the callback must
        // have run during that call.
        assertNotNull(regId)

        backend.signIn("13800000003", "Ln@123456")
        UserManager.refreshRequests()
        idleUntil { backend.server.pushRegistration("13800000003") != null }
        assertEquals(regId, backend.server.pushRegistration("13800000003"))
    }

    @Test
    fun anArrivedPushPlaysItsSoundAndAPassThroughNoticeShowsTheImageInTheForeground() {
        val sound = Uri.parse("android.resource://${app.packageName}/${R.raw.notice_repair_task_01}")
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; the 1000 ms duration gives it something to prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(1000, 0))

        foreground(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        val image = backend.server.baseUrl() + "files/notice.png"
        MixPushClient.deliverArrived(app, payload(2, "notice_repair_task_01.mp3", image), true)
        // The app keeps one player for all its sounds (the login sound may have made it already).
        val player = MediaPlayerRawUtils::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(null) as MediaPlayer
        // The soundFile name without its .mp3 extension must map to the raw resource of the same
        // name, read back as an android.resource URI.
        assertEquals(sound, shadowOf(player).sourceUri)
        idleUntil { shadowOf(player).state == ShadowMediaPlayer.State.STARTED }
        val dialog = ShadowDialog.getLatestDialog()
        // The router field carries an image address here, and the dialog shown for it must be an
        // ImageDialog.
        assertTrue(dialog is ImageDialog && dialog.isShowing)
        dialog.dismiss()

        // In the background the notice shows nothing.
        foreground(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        MixPushClient.deliverArrived(app, payload(2, null, image), true)
        // getLatestDialog still returns the dismissed dialog when no new one appeared, so
        // isShowing being false covers both cases: no new dialog, or one that is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aClickedPushOpensTheAppAndReachesDart() {
        val payload = payload(1, null, "bill_detail_page")
        MixPushClient.deliverClicked(app, payload, false)
        // Only the component is compared, so flags and extras on the started intent are not
        // checked.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)?.component,
            shadowOf(app).nextStartedActivity.component)
        // last() takes the newest message sent on the channel, so earlier traffic there does not
        // affect the check.
        val sent = Faraday.engine.dartExecutor.sentOn(Faraday.NOTIFICATION_CHANNEL).last()
        assertEquals("native_notification_pressed", sent.method)
        assertEquals(payload, sent.arguments)
    }
}
