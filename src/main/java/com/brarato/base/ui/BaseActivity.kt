/*
 * Base activity that locks portrait orientation, sets a white status bar with dark icons and keeps
 * the font scale at 1, then inflates the subclass layout from buildView() and tints views tagged
 * for the theme color. It also offers helpers for the status bar, navigation bar and toolbar. It
 * is a main-thread coroutine scope that is cancelled in onDestroy. Tinting runs once, right after
 * setContentView, so views added later keep their own colors.
 */
package com.brarato.base.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : RxAppCompatActivity(), CoroutineScope by MainScope() {

    protected lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setWhiteStatusBar()
        super.onCreate(savedInstanceState)
        this.context = this
        setContentView(buildView())
        // Must come after setContentView, because it walks the decor view tree that the layout has
        // just filled.
        setThemeColor()
    }

    private fun setThemeColor() {
        // Tags are compared with equals, so only views whose tag is exactly this string, as set
        // with android:tag, are picked; the tree is walked once for each tag kind.
        val tintBackgroundViews = getAllChildViews(window.decorView)
            .filter { it.tag == "skin:tintBackgroundColor" }
        val textColorViews = getAllChildViews(window.decorView)
            .filter { it.tag == "skin:textColor" && it is TextView }
        tintBackgroundViews.forEach {
            // An ImageView gets its image tinted rather than its background.
            if (it is ImageView)
                it.imageTintList = ColorStateList.valueOf(ThemeCache.primary)
            else
                it.backgroundTintList = ColorStateList.valueOf(ThemeCache.primary)
        }

        textColorViews.forEach {
            (it as? TextView)?.setTextColor(ThemeCache.primary)
        }
    }

    /**
     * Collects descendants depth first, each child followed by its own subtree. The view passed in
     * is never part of the result, and a view that is not a ViewGroup gives an empty list.
     */
    private fun getAllChildViews(view: View): MutableList<View> {
        val allChildren = mutableListOf<View>()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                allChildren.add(childView)

                allChildren.addAll(getAllChildViews(childView))
            }
        }
        return allChildren
    }

    fun contentView(): View {
        return findViewById(android.R.id.content)
    }


    private fun addSlideBack() {
        SmartSwipe.wrap(this)
            .addConsumer(backConsumer())
            .addListener(object : SimpleSwipeListener() {
                override fun onSwipeOpened(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int
                ) {
                    // The swipe has already slid the activity away, so it finishes with no
                    // transition animation instead of a second one.
                    onBackPressed()
                    overridePendingTransition(R.anim.anim_none, R.anim.anim_none)
                }
            })
    }

    private fun backConsumer(): SwipeConsumer {
        return ActivitySlidingBackConsumer(this)
            .setRelativeMoveFactor(0F)
            .setScrimColor(Color.parseColor("#80000000"))
            .setShadowColor(Color.TRANSPARENT)
            .setShadowSize(0)
            .setEdgeSize(100)
            .enableDirection(1)
    }

    fun setImmersiveBar(lightStatusBar: Boolean = true) {
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        // This assignment replaces every earlier flag, including the light-status-bar flag set in
        // onCreate; setLightStatusBar() restores it when lightStatusBar is true.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (lightStatusBar) setLightStatusBar()
    }


    fun setLightStatusBar() {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setDarkStatusBar() {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


    private fun setWhiteStatusBar() {
        window.statusBarColor = Color.WHITE
        setLightStatusBar()
    }

    fun setNavigationBar() {
        window.navigationBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    @LayoutRes
    protected abstract fun buildView():Int

    protected fun setToolbar(titleName: CharSequence) {
        // The layout must contain views with the ids toolbar and toolbarTxt; the title goes into
        // that TextView while the action bar's own title is hidden.
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        //去除默认Title显示
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val title = toolbar.findViewById<TextView>(R.id.toolbarTxt)
        title.text = titleName
    }

    override fun attachBaseContext(newBase: Context) {
        //字体缩放固定为1，不跟随系统字体大小
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            if (configuration.fontScale != 1f) {
                configuration.fontScale = 1f
            }
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onDestroy() {
        // Cancels the MainScope, which stops every coroutine launched from this activity before it
        // is destroyed.
        cancel()
        super.onDestroy()
    }
}
