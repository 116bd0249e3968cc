package com.brarato.ext

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * Headless fragment behind FragmentActivity.route: asks for permissions and reports the result.
 */
class ForResultFragment : Fragment() {
    private val permissionCallbacks: MutableMap<Int, (Boolean) -> Unit> = mutableMapOf()

    private fun isGranted(permissions: Array<String>): Boolean {
        return permissions.all {
            ActivityCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * callback gets true only when every permission is granted.
     */
    fun getPermissions(permissions: Array<String>, callback: (Boolean) -> Unit) {
        if (isGranted(permissions)) {
            callback(true)
            return
        }
        val requestCode = permissionCallbacks.size + 1
        permissionCallbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        requestPermissions(permissions, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionCallbacks.remove(requestCode)
            ?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
