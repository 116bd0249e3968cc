/*
 * Launches screens by intent: a URI scheme limited to this app's package, the in-app WebActivity
 * for a URL, or the app market page. previewHouse and the privacy and service helpers only build
 * URLs and hand them to launchWeb.
 */
package com.brarato.ext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.web.WebActivity

//scheme启动方式
fun Context.startScheme(uri: String, clearTask: Boolean = false) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(uri)
    // Setting the package restricts the ACTION_VIEW intent to this app's own activities. With
    // clearTask, the target starts as the root of a new task.
    intent.setPackage(packageName)
    if (clearTask) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
    startActivity(intent)
}

/**
 * 在app打开网页
 */
fun Context.launchWeb(url: String) {
    val intent = Intent(this, WebActivity::class.java)
    intent.data = Uri.parse(url)
    startActivity(intent)
}

/**
 * 房源详情预览
 */
fun Context.previewHouse(isEntire: Boolean, houseId: Int, roomId: Int) {
    var url = ConfigData.getTappBaseUrl() + "/aster/house_detail" +
            "?title=房源详情&readonly=1"
    // When isEntire is true the URL uses bizType=1 with houseId, otherwise bizType=2 with roomId;
    // for example, isEntire=false with roomId=7 appends "&bizType=2&id=7".
    url += if (isEntire) {
        "&bizType=1&id=$houseId"
    } else {
        "&bizType=2&id=$roomId"
    }
    launchWeb(url)
}

//隐私协议
fun Context.checkPrivacy(flavor: String) {
    launchWeb(
        "https://docs.app.example/protocol/about-privacy.html?appName=$flavor&t=${System.currentTimeMillis()}&title=$flavor"
    )
}

//关于服务
fun Context.aboutService(flavor: String) {
    launchWeb(
        "https://static.app.example/app/about-service.html?appName=${flavor}&title=${flavor}"
    )
}

fun Context.market() {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=com.example.app")
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // 设备上没有应用市场
    }
}
