/*
 * Starts the launcher activity under Robolectric against a local backend server on a free port,
 * then lets the main looper run for two seconds. It walks the splash window, plus any dialog still
 * showing, and prints every visible text along with the class of the next started activity. It
 * then draws those views into one PNG, centring each dialog over a dimmed copy of the window. The
 * server is stopped whether or not any of this throws.
 */
package com.brarato

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarato.modules.splash.SplashActivity
import com.brarato.net.Environment
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.BackendServer

/**
 * The start command (README): App and the launcher activity, as a phone starts them, against the
 * backend stand-in on this machine. Prints the texts on the screen and saves it as target/start.png.
 * Not one of the tests: surefire leaves it out unless asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        deviceId()
        // Port 0 lets the server take any free port; both app hosts are then pointed at its base
        // URL before the activity is built.
        val server = BackendServer.start(0)
        Environment.host = server.baseUrl()
        Environment.locationHost = server.baseUrl()
        try {
            val splash = Robolectric.buildActivity(
                SplashActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            ).setup().get()
            // Moves the looper's clock forward two seconds, so delayed splash work and posted
            // tasks run before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

            val screens = mutableListOf(splash.window.decorView)
            // A dialog is included only while it is still showing; its place after the window in
            // this list makes it draw on top.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { screens += it }
            println("== Screen of ${splash.javaClass.simpleName}")
            screens.forEach { printTexts(it) }
            shadowOf(splash).peekNextStartedActivity()?.let { println("== Next: ${it.component?.className}") }
            save(screens, File("target/start.png"))
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        // An invisible group hides all its children as well, so the walk stops at that group.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun save(screens: List<View>, file: File) {
        val first = screens.first()
        // The first view's size sets the image size; each side is at least 1 pixel, because a
        // bitmap cannot be created with a zero size.
        val bitmap = Bitmap.createBitmap(first.width.coerceAtLeast(1), first.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        screens.forEachIndexed { index, view ->
            if (index > 0) {
                // Every view after the first goes over a translucent dark wash and is centred by
                // half the size difference. For example, a 1080-wide window and an 880-wide dialog
                // shift the dialog right by 100 px.
                canvas.drawColor(0x66000000)
                canvas.save()
                canvas.translate((first.width - view.width) / 2f, (first.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            } else {
                view.draw(canvas)
            }
        }
        // Creates the target directory if it does not exist yet, so the stream can open.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Saved ${file.absolutePath}")
    }
}
