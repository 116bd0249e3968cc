/*
 * Permission requests go through a ForResultFragment attached to the activity under a fixed tag.
 * route finds or creates that fragment, and requestPermission passes it the permissions and
 * callback. hasGrant and hasAsked are true only when the check holds for every permission given,
 * including when none are given.
 */
package com.brarato.ext

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

private const val TAG = "ResultHelper"

fun FragmentActivity.requestPermission(
    permissions: Array<String>,
    callback: (Boolean) -> Unit
) {
    route.getPermissions(permissions, callback)
}

val FragmentActivity.route: ForResultFragment
    get() {
        val tag = "ResultHelper"
        val findFragmentByTag = supportFragmentManager.findFragmentByTag(tag)
        val routerHelper: ForResultFragment
        if (findFragmentByTag == null) {
            routerHelper = ForResultFragment()
            supportFragmentManager.beginTransaction().add(routerHelper, tag)
                .commitAllowingStateLoss()
            // Running pending transactions right after the commit attaches the fragment before
            // getPermissions is called on it. It also lets the next lookup by tag find this
            // fragment instead of adding a second one.
            supportFragmentManager.executePendingTransactions()
        } else {
            routerHelper = findFragmentByTag as ForResultFragment
        }
        return routerHelper
    }

fun Context.hasGrant(vararg permissions: String): Boolean {
    return permissions.map { permission ->
        ActivityCompat.checkSelfPermission(this, permission)
    }.all { it == PackageManager.PERMISSION_GRANTED }
}

fun Activity.hasAsked(vararg permissions: String): Boolean {
    return permissions.map { permission ->
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
    }.all { it }
}
