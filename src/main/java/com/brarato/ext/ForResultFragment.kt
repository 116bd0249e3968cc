/*
 * Turns request-code callbacks into lambdas. Each request takes a fresh code from one counter and
 * stores its callback in a map. The callback is removed when the answer arrives, so it runs at
 * most once. When every permission is already granted, the callback runs at once and no request is
 * made.
 */
package com.brarato.ext

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * Headless fragment behind FragmentActivity.route: starts activities for a result and asks for
 * permissions, handing each answer to the callback given with the request.
 */
class ForResultFragment : Fragment() {
    /**
     * One counter serves both maps, so a result code never matches a pending permission code.
     */
    private var nextRequestCode = 1
    private val permissionCallbacks: MutableMap<Int, (Boolean) -> Unit> = mutableMapOf()
    private val resultCallbacks: MutableMap<Int, (resultCode: Int, data: Intent?) -> Unit> = mutableMapOf()

    private fun isGranted(permissions: Array<String>): Boolean {
        // all is true for an empty array, so an empty request is reported as granted at once.
        return permissions.all {
            ActivityCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun startForResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
        val requestCode = nextRequestCode++
        resultCallbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // remove both fetches and forgets the callback; a code with no stored callback is ignored.
        resultCallbacks.remove(requestCode)?.invoke(resultCode, data)
    }

    /**
     * callback gets true only when every permission is granted.
     */
    fun getPermissions(permissions: Array<String>, callback: (Boolean) -> Unit) {
        if (isGranted(permissions)) {
            callback(true)
            return
        }
        val requestCode = nextRequestCode++
        permissionCallbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        requestPermissions(permissions, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which the system gives when the request is interrupted, counts as
        // denied.
        permissionCallbacks.remove(requestCode)
            ?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
