/*
 * Hosts the main tab page inside a single-engine Flutter container. open starts it as the only
 * activity in a fresh task. While Flutter prepares its first frame, a native splash view is shown
 * and then faded out over 500 ms. onCreate runs an update check and prompts about notifications
 * based on a persisted counter. It also locks the screen to portrait on every version except
 * Android 8.0.
 */
package com.brarato

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import com.brarato.base.utils.pref
import com.brarato.ext.getBoolean
import com.brarato.flutter.g_faraday.FaradayActivity
import com.brarato.ui.widget.dialog.NoticeSettingDialog
import com.brarato.utils.VersionChecker
import faraday.activity.FlutterContainerActivity
import faraday.bridge.FlutterRoute
import io.flutter.embedding.android.SplashScreen
import java.io.Serializable

class MainActivity : FlutterContainerActivity() {

    companion object {
        fun open(context: Context) {
            context.startActivity(
                FaradayActivity.SingleEngineIntentBuilder(
                    FlutterRoute.MainTabPage.routeName,
                    FlutterRoute.MainTabPage.routeArguments as Serializable?,
                    MainActivity::class.java,
                    true,
                    null
                ).build(context).apply {
                    // 清除任务栈中已有的 Activity
                    this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // 在新的任务栈中启动
                    this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
        }
    }

    private var splashView: View? = null
    /**
     * Persisted through pref with a default of 0. It counts consecutive launches that found
     * notifications disabled.
     */
    private var noticeCount by pref(0)

    private val splashScreen = object : SplashScreen {
        override fun createSplashView(context: Context, savedInstanceState: Bundle?): View? {
            // The splash layout is always inflated first and is replaced by the loading layout
            // when the intent's isNewIntent flag is true.
            splashView = LayoutInflater.from(context)
                .inflate(R.layout.activity_splash_layout, null)
            if (intent.getBoolean("isNewIntent")) {
                splashView = LayoutInflater.from(context)
                    .inflate(R.layout.activity_loading, null)
            }
            return splashView
        }

        override fun transitionToFlutter(onTransitionComplete: Runnable) {
            // If splashView is null, the elvis branch calls onTransitionComplete at once, so
            // Flutter is not left waiting. onComplete returns Unit, so a non-null view never
            // reaches that branch.
            splashView?.animate()?.alpha(0f)?.setDuration(500)
                ?.onComplete { onTransitionComplete.run() }
                ?: onTransitionComplete.run()
        }

        // Returning null keeps no splash state across recreation, and createSplashView rebuilds
        // the view from the intent.
        override fun saveSplashScreenState(): Bundle? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VersionChecker(this).checkUpdate()
        checkNotifySetting()
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        //fix Android 8.0 不能设置屏幕方向的问题
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun checkNotifySetting() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            noticeCount = 0
        } else {
            // With notifications off, count runs 1, 2, 3 and so on. The dialog shows when count %
            // 5 == 1, which is the 1st, 6th and 11th launch. Enabling notifications resets the
            // counter to 0, so the next launch with notifications disabled prompts again.
            val count = noticeCount + 1
            if (count % 5 == 1) {
                NoticeSettingDialog(this).show()
            }
            noticeCount = count
        }
    }

    override fun provideSplashScreen(): SplashScreen = splashScreen

    // Runs function once the animation ends or is cancelled
    private fun ViewPropertyAnimator.onComplete(function: () -> Unit) {
        // setListener replaces any listener set earlier on this animator, and only onAnimationEnd
        // calls function.
        setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) = function()
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
    }
}
