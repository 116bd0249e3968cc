/*
 * Lets any text, even null, call toast on itself; the duration defaults to short.
 */
package com.brarato.base.utils

import android.widget.Toast

fun CharSequence?.toast(duration: Int = Toast.LENGTH_SHORT) = toast(this, duration)
