/*
 * Handles MixPush notification events. A click forwards the raw payload to the Flutter side as a
 * NotificationPressed event. An arrival parses the payload into a PushMessage, plays the matching
 * bundled sound and, for pass-through messages, dispatches on pushType. Type 2 shows an
 * ImageDialog for the message's router only while the app process is in the foreground.
 */
package com.brarato.push

import android.app.ActivityManager
import android.content.Context
import com.google.gson.Gson
import com.mixpush.core.MixPushMessage
import com.mixpush.core.MixPushPlatform
import com.mixpush.core.MixPushReceiver
import com.brarato.R
import com.brarato.base.widget.dialog.ImageDialog
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.channels.postNotification
import com.brarato.modules.message.utils.MediaPlayerRawUtils
import faraday.utils.NotificationKey

class PushReceiver : MixPushReceiver() {

    override fun openAppCallback(context: Context?) {
        super.openAppCallback(context)
    }

    /**
     * 推送点击回调
     */
    override fun onNotificationMessageClicked(activity: Context?, message: MixPushMessage?) {
        val mixPushMessage = message.toString()
        print(mixPushMessage)

        // 点击的时候，去handle .
        message?.payload?.let {
            // The payload string is posted without parsing; a null message or payload posts
            // nothing.
            postNotification(
                Faraday, NotificationKey.NotificationPressed.event,
                it
            )
        }
    }

    /**
     * 推送到达回调
     */
    override fun onNotificationMessageArrived(context: Context?, message: MixPushMessage?) {
        val mixPushMessage = message.toString()
        print(mixPushMessage)

        // Gson returns null for a null payload, so a missing message or payload stops here before
        // any sound plays.
        val _message =
            message?.let { Gson().fromJson(it.payload, PushMessage::class.java) } ?: return

        // The sound plays before the pass-through check, so a notification that is not
        // pass-through still plays a known sound file.
        playSound(context, _message.soundFile)

        if (!message.isPassThrough) return

        // 自定义类型消息
        when (_message.pushType) {
            1 -> {
                onReceiveMessage(_message)
            }
            2 -> onReceiveNotice(context, _message)
        }
    }

    private fun onReceiveNotice(context: Context?, msg: PushMessage) {
        context ?: return
        if (context.isRunningForeground()) {
            ImageDialog(context).show(msg.router)
        }
    }

    private fun playSound(context: Context?, soundFile: String?) {
        context ?: return

        // Only these six file names map to raw resources; null or any other name gives no sound.
        val soundId = when (soundFile) {
            "notice_finance_order_01.mp3" -> R.raw.notice_finance_order_01
            "notice_feedback_task_01.mp3" -> R.raw.notice_feedback_task_01
            "notice_clean_task_01.mp3" -> R.raw.notice_clean_task_01
            "notice_repair_task_01.mp3" -> R.raw.notice_repair_task_01
            "notice_yfx_task_01.mp3" -> R.raw.notice_yfx_task_01
            "notice_house_task_01.mp3" -> R.raw.notice_house_task_01
            else -> null
        }
        soundId?.run {
            MediaPlayerRawUtils.start(context, this)
        }
    }

    /**
     * 判断程序是否在前台运行
     */
    private fun Context.isRunningForeground(): Boolean {
        //获取ActivityManager
        val activityManager =
            this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //获得当前运行的进程信息
        val appProcesses: List<ActivityManager.RunningAppProcessInfo> =
            activityManager.runningAppProcesses ?: return false

        // The app's process is matched by name against the package name. A null process list or no
        // match counts as background, and only IMPORTANCE_FOREGROUND counts as foreground.
        val index = appProcesses.indexOfFirst { it.processName == this.packageName }
        if (index == -1) return false
        val appProcess = appProcesses[index]
        return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    private fun onReceiveMessage(msg: PushMessage) {
    }

    override fun onRegisterSucceed(context: Context?, mixPushPlatform: MixPushPlatform?) {

    }
}
