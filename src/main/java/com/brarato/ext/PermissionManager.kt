/*
 * Requests Android runtime permissions for picking media, using the camera, saving images and
 * downloading. Each request goes through the private require, which first checks for an existing
 * grant. It then uses PMCache by key, so a repeat request for the same key skips the system prompt
 * and opens the settings dialog. Requests go to requestPermission on FlutterContainerActivity or
 * FragmentActivity, and a denial also opens that settings dialog.
 */
package com.brarato.ext

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.brarato.base.widget.dialog.TipDialog
import faraday.activity.FlutterContainerActivity

fun Context.requirePickMedia(callback: () -> Unit) {
    require(
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        "pickImage",
        "请授予APP存储权限，以选取图片",
        callback
    )
}

fun Context.requireCamera(callback: () -> Unit) {
    require(
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        "camera",
        "请授予APP拍照和存储权限，以拍摄照片",
        callback
    )
}

fun Context.requireSaveImage(callback: () -> Unit) {
    require(
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        "saveImage",
        "请授予APP存储权限，以保存图片",
        callback
    )
}

/**
 * This reuses the "saveImage" key, so an earlier ask from requireSaveImage counts as already asked
 * here, and the reverse is also true.
 */
fun Context.requireDownload(callback: () -> Unit) {
    require(
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        "saveImage",
        "请授予APP存储权限，以下载文件",
        callback
    )
}

/**
 * 已授权直接回调；同一key已申请过则引导去系统设置，否则发起权限申请
 */
private fun Context.require(
    permissions: Array<String>,
    key: String,
    tip: String,
    callback: () -> Unit
) {
    if (hasGrant(*permissions)) {
        callback.invoke()
        return
    }
    // Once a key is marked as asked, later calls never reach the system prompt again; they only
    // succeed if the grant check above passes.
    if (PMCache.hadAsked(this, key)) {
        toPmSetting(this, tip)
        return
    }
    // The key is marked before the request is made, so it counts as asked even if the request
    // never returns a result.
    PMCache.setAsked(this, key)
    // Any other Context, such as an application context, throws instead of requesting.
    when (this) {
        is FlutterContainerActivity -> {
            requestPermission(permissions) { granted ->
                if (granted) {
                    callback.invoke()
                } else {
                    toPmSetting(this, tip)
                }
            }
        }
        is FragmentActivity -> {
            requestPermission(permissions) { granted ->
                if (granted) {
                    callback.invoke()
                } else {
                    toPmSetting(this, tip)
                }
            }
        }
        else -> throw Exception("RequestPermission: Context must be FragmentActivity or FlutterContainerActivity")
    }
}

private fun toPmSetting(context: Context, tip: String) {
    TipDialog(context)
        .title("提示")
        .positiveTxt("去设置")
        .show(tip) {
            val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            localIntent.data = Uri.fromParts("package", context.packageName, null)
            // The settings screen opens only if some activity resolves the app-details intent;
            // otherwise tapping the button does nothing.
            if (localIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(localIntent)
            }
        }
}
