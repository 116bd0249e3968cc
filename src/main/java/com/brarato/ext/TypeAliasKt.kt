/*
 * Defines callback types: one taking an optional Uri, one taking a success flag.
 */
package com.brarato.ext

import android.net.Uri

typealias UriCall = (uri: Uri?) -> Unit

typealias ActionCall = (success: Boolean) -> Unit
