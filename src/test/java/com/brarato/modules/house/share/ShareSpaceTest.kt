package com.brarato.modules.house.share

import com.brarato.texts
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.house.share.ui.activity.ShareHouseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Dart house page asks to share a house: an unlisted one is offered for listing,
 * a listed one opens the share screen with its data.
 */
@RunWith(RobolectricTestRunner::class)
class ShareSpaceTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
    }

    /**
     * The call goes through the common channel with bizType 1, houseId 102 and roomId 0, the same
     * arguments each time.
     */
    private fun shareSpace() = Faraday.engine.dartExecutor.callFromDart(Faraday.COMMON_CHANNEL, "House#shareSpace",
        mapOf("bizType" to 1, "houseId" to 102, "roomId" to 0))

    @Test
    fun listsAnUnlistedHouseThenSharesIt() {
        MainActivity.open(app)
        // MainActivity.open starts home through the application. The started intent is taken and
        // built here, so home is a live activity.
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        shareSpace()
        // The dialog appears only after an asynchronous check, so this waits until its content
        // shows the listing offer.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.content)?.texts()?.contains("立即上架") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        idleUntil { backend.server.record("houses", 102)!!.getAsJsonArray("listedOn")?.size() == 1 }
        assertEquals(70, backend.server.record("houses", 102)!!.getAsJsonArray("listedOn")[0].asInt)

        shareSpace()
        // The share screen is started from home, so the next started activity is peeked on home
        // rather than on the application.
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ShareHouseActivity::class.java.name, started.component?.className)
        val share = Robolectric.buildActivity(ShareHouseActivity::class.java, started).setup().get()
        // Idling lets the loaded house data bind to the views before their texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val shown = share.findViewById<View>(R.id.frameLayout).texts()
        // On failure, the message carries every text shown, which makes a mismatch readable.
        assertTrue(shown.toString(), shown.any { it.startsWith("黄龙公寓") } && shown.contains("3200元/月"))
    }
}
