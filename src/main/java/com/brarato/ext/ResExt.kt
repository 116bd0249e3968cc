/*
 * Returns the numeric DIN medium font. On API 26 and above it comes from font resources, and on
 * older versions from the bundled asset. The getter runs again on every access.
 */
package com.brarato.ext

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import com.brarato.R

val Context.numTypeface: Typeface
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        resources.getFont(R.font.din_pro_medium)
    } else {
        Typeface.createFromAsset(assets, "fonts/din_pro_medium.ttf")
    }
