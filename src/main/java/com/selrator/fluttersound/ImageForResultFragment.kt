/*
 * Requests runtime permissions from a retained headless fragment and reports the outcome to a
 * PermissionListener. getPermissions answers at once when nothing is denied. Otherwise it stores
 * the listener under a free request code and asks the system. onRequestPermissionsResult then
 * removes that listener and reports whether any result was denied.
 */
package com.selrator.fluttersound

import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver

class ImageForResultFragment : Fragment(), LifecycleObserver {
  private val permissionMap: MutableMap<Int, PermissionListener> = mutableMapOf()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps this instance, and the pending listeners in permissionMap, across configuration
    // changes.
    retainInstance = true
  }

  private fun isGranted(permissions: Array<String>): Boolean {
    // context!! throws if the fragment is not attached.
    return !permissions.map { ActivityCompat.checkSelfPermission(context!!, it) }.contains(PackageManager.PERMISSION_DENIED)
  }

  fun getPermissions(permissions: Array<String>, listener: PermissionListener) {
    if (isGranted(permissions)) {
      listener.allow(true)
      return
    }
    // Codes start at 1; the lowest code not held by a pending listener is used.
    var requestCode = 1
    while (permissionMap.containsKey(requestCode)) requestCode++
    permissionMap[requestCode] = listener
    requestPermissions(permissions, requestCode)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    // A code with no stored listener makes remove return null, so no callback runs.
    permissionMap.remove(requestCode)?.allow(!grantResults.contains(PackageManager.PERMISSION_DENIED))
  }
}
