/*
 * Gives every Activity a requestPermission extension, which goes through one
 * ImageForResultFragment found by tag and created the first time it is needed.
 */
package com.selrator.fluttersound

import android.app.Activity

private const val TAG = "RecorderResultHelper"

fun Activity.requestPermission(permissions: Array<String>, listener: PermissionListener) {
  getFragment(this).getPermissions(permissions, listener)
}

private fun getFragment(activity: Activity): ImageForResultFragment {
  val frag = activity.fragmentManager.findFragmentByTag(TAG)
  if (frag == null) {
    val newFrag = ImageForResultFragment()
    activity.fragmentManager.beginTransaction().add(newFrag, TAG).commitAllowingStateLoss()
    // The pending add runs at once, so the new fragment is attached before getPermissions reads
    // its context.
    activity.fragmentManager.executePendingTransactions()
    return newFrag
  }
  return frag as ImageForResultFragment
}
