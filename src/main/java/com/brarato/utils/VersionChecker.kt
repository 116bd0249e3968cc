/*
 * Checks the server for an update, passes the result to Flutter, and decides whether to show an
 * upgrade dialog whose confirm button downloads the APK. checkUpdate fetches UpgradeInfo in a
 * main-scope coroutine. notifyFlutterData then stores the flags, and showManual or showAuto
 * decides whether to call showDialog. count, hasNewVersion and lastVersion sit in the companion
 * object behind the Prefs delegate, so they persist in SharedPreferences, and count throttles
 * automatic prompts.
 */
package com.brarato.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.prefFile
import com.brarato.base.utils.setSolid
import com.brarato.base.utils.shape
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setVisible
import com.brarato.net.Net
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VersionChecker(val activity: Context) {

    private fun getApk(url: String, progress: (Progress: Long) -> Unit) {
        // Starting a download zeroes count, so a later automatic check prompts at once unless a
        // dismiss resets it to 1 first.
        count = 0
        MainScope().launch {
            // 非 Brarato 渠道直接下载，否则优先跳转应用商店
            if ("Yiguanjia" != "Brarato") {
                activity.startDownload(url, null, progress)
            } else {
                if (!AppMarket(activity).gotoMarket()) {
                    activity.startDownload(url, null, progress)
                }
            }
        }
    }

    fun checkUpdate(isManual: Boolean = false) {
        MainScope().launch {
            val upgradeApi = Net.jsonRetrofit.create(UpgradeApi::class.java)
            // Any network or parsing failure ends the coroutine silently, with no Flutter
            // notification and no dialog, even for a manual check.
            val upgradeInfo = try {
                upgradeApi.checkUpdate()
            } catch (e: Exception) {
                return@launch
            }
            notifyFlutterData(upgradeInfo)
            if (isManual) {
                showManual(upgradeInfo)
            } else {
                showAuto(upgradeInfo)
            }
        }
    }

    private fun notifyFlutterData(response: UpgradeInfo) {
        hasNewVersion = response.hasNewVersion
        // An empty version keeps the previously stored lastVersion.
        if (response.version.isNotEmpty()) {
            lastVersion = response.version
        }
        notifyFlutter(
            NotificationKey.Upgrade,
            "hasNewVersion" to hasNewVersion,
            "version" to "8.4.1",
            "lastVersion" to lastVersion
        )
    }

    private fun showAuto(info: UpgradeInfo) {
        // 强制升级检测到有新版需显示弹窗
        if (info.forceUpgrade) {
            if (info.hasNewVersion) {
                showDialog(info)
            }
        } else {
            if (info.hasNewVersion) {
                // Non-forced prompts are throttled by the persisted count. A dismiss sets it to 1,
                // later checks raise it to 2, 3, 4 and 5, and only at 5 (5 % 5 == 0) does the
                // dialog show again, so four automatic checks are skipped.
                when (count % 5) {
                    0 -> {
                        showDialog(info)
                    }
                    else -> {
                        count += 1
                    }
                }
            }
        }
    }

    private fun showManual(info: UpgradeInfo) {
        if (info.hasNewVersion) {
            showDialog(info)
        } else {
            showMsg("当前已经是最新版本!")
        }
    }

    private fun showDialog(info: UpgradeInfo) {
        UpgradeDialog(info).apply {
            setOnDismissListener {
                // Any dismissal, including the cancel button, restarts the throttle cycle at 1.
                count = 1
            }
            show()
        }
    }
    inner class UpgradeDialog(
        val info: UpgradeInfo
    ) : BaseDialog(activity) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_upgrade)
            setCanceledOnTouchOutside(false)
            // Forced upgrades hide the cancel button and disable back-key cancelling, and outside
            // touches are already ignored.
            if (info.forceUpgrade) {
                findViewById<TextView>(R.id.cancelBtn).setVisible(false)
                setCancelable(false)
            }
            findViewById<TextView>(R.id.titleTxt).text = "版本更新 %s".format(info.version)
            // Each hyphen becomes a line break, so "-a-b" shows an empty first line followed by a
            // and b.
            findViewById<TextView>(R.id.infoTxt).text = info.changeLog.replace("-", "\n")
            findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.confirmBtn).background = shape {
                cornerRadius = 4f.dp
                setSolid(ThemeCache.primary)
            }
            findViewById<TextView>(R.id.confirmBtn).setOnClickListener { download() }
        }

        private fun download() {
            // The progress callback disables the confirm button, so further taps start no new
            // download, and shows the value as a percentage, switching to the install hint at
            // exactly 100.
            getApk(info.downloadURL) {
                findViewById<TextView>(R.id.confirmBtn).isEnabled = false
                findViewById<TextView>(R.id.confirmBtn).text =
                    if (it == 100L) {
                        "下载完成,请点击通知栏安装"
                    } else {
                        "$it%"
                    }
            }
        }
    }

    companion object {
        /**
         * Prefs keys by property name, so these are stored as count, hasNewVersion and
         * lastVersion.
         */
        var count by Prefs(0)
        var hasNewVersion by Prefs(false)
        var lastVersion by Prefs("8.4.1")
    }
}

// 以属性名为键读写 yxr_prefs，类型不符时返回默认值
private class Prefs<T : Any>(private val defaultValue: T) : ReadWriteProperty<Any?, T> {
    private val prefs: SharedPreferences by lazy { prefFile("yxr_prefs") }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Returns the stored value only if it is an instance of the default's boxed class. A
        // missing key, or a String stored under an Int property, yields the default.
        val value = prefs.all[property.name]
        return if (defaultValue::class.javaObjectType.isInstance(value)) value as T else defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val name = property.name
        // Each write is applied asynchronously; any type outside these five throws.
        when (value) {
            is String -> prefs.edit().putString(name, value).apply()
            is Boolean -> prefs.edit().putBoolean(name, value).apply()
            is Int -> prefs.edit().putInt(name, value).apply()
            is Float -> prefs.edit().putFloat(name, value).apply()
            is Long -> prefs.edit().putLong(name, value).apply()
            else -> throw Exception("Unsupported Type")
        }
    }
}
