/*
 * Drives the requireCamera, requireSaveImage and push extensions on a bare AppCompatActivity and
 * counts what reaches their callbacks. No system prompt answers under Robolectric. Instead, each
 * permission ask is settled by granting or denying in the shadow application and then calling
 * onRequestPermissionsResult with the recorded request code. Activity results are fed back through
 * receiveResult, using the intent recorded as started for a result.
 */
package com.brarato.ext

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brarato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runtime permissions and results go through the headless ForResultFragment behind route.
 */
@RunWith(RobolectricTestRunner::class)
class ForResultTest {

    /**
     * The theme is set on the unstarted activity so that it is already in place when setup runs
     * onCreate; AppCompat widgets need an AppCompat theme there.
     */
    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    @Test
    fun cameraPermissionIsAskedOnceThenTheSettingsAreOffered() {
        val activity = activity()
        var taken = 0
        activity.requireCamera { taken++ }

        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // The helper fragment, tagged ResultHelper, must already be attached when the prompt goes
        // out, because it is the one that receives the answer.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ResultHelper") is ForResultFragment)
        assertEquals(0, taken)

        // the user allows: the photo is taken
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Both permissions are answered as granted, in the same order as requested; only then does
        // the callback run once.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(1, taken)

        // granted now: no prompt again
        activity.requireCamera { taken++ }
        // With both permissions already held, the callback runs at once and no new request is
        // recorded.
        assertEquals(2, taken)

        // refused once for saving: the next ask offers the app's settings page instead
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.requireSaveImage { taken++ }
        val save = shadowOf(activity).lastRequestedPermission
        // A single denial for the one permission asked; the callback must not run.
        activity.onRequestPermissionsResult(save.requestCode, save.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The tip dialog appears only after the posted work on the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, taken)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        assertEquals("提示", tip.findViewById<TextView>(R.id.titleTxt)?.text?.toString())
    }

    @Test
    fun pushWithACallbackGetsTheResult() {
        val activity = activity()
        var got: Pair<Int, String?>? = null
        // The callback receives the result code and the returned intent; here it keeps the extra
        // named estate.
        activity.push(Intent(Intent.ACTION_VIEW).putExtra("q", 1)) { code, data -> got = code to data?.getStringExtra("estate") }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, started.intent.getIntExtra("q", 0))
        // Nothing is delivered until a result comes back for the started intent.
        assertFalse(got != null)
        // The result must name the same intent that was started, so that it reaches the pending
        // callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("estate", "翠苑一区"))
        assertEquals(Activity.RESULT_OK to "翠苑一区", got)
    }
}
