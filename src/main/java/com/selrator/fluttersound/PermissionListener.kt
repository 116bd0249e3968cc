/*
 * Reports whether a requested permission set was granted.
 */
package com.selrator.fluttersound

interface PermissionListener {
  fun allow(isGrant: Boolean)
}
