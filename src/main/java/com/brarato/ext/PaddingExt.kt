/*
 * Each extension sets one side of the padding from a dp value converted by the dp extension, and
 * passes the other three current pixel paddings through unchanged.
 */
package com.brarato.ext

import android.view.View
import com.brarato.base.utils.ext.dp

/**
 * view的padding扩展
 */
fun View.setPaddingLeft(dp: Int) {
    setPadding(dp.dp, paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingRight(dp: Int) {
    setPadding(paddingLeft, paddingTop, dp.dp, paddingBottom)
}

fun View.setPaddingTop(dp: Int) {
    setPadding(paddingLeft, dp.dp, paddingRight, paddingBottom)
}

fun View.setPaddingBottom(dp: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, dp.dp)
}
