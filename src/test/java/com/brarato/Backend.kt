package com.brarato

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.modules.login.bean.LoginReq
import com.brarato.net.Environment
import com.brarato.service.entity.response.User
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer

/**
 * The backend stand-in on a free loopback port, with the app's host setting pointed at it.
 */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        // The app's caches are process-wide objects, which outlive one test's application.
        UserCache.clear()
        UserTempCache.clear()
        deviceId()
        server = BackendServer.start(0)
        Environment.host = server.baseUrl()
        Environment.locationHost = server.baseUrl()
    }

    override fun after() {
        // The app's background requests finish before the next test, which would otherwise
        // receive them under its own host setting.
        settle()
        server.stop()
    }

    /** Waits until the app's background requests (lookup tables, caches after a login) are done. */
    fun settle() {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() - server.lastRequestMillis() < 500 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs in as the app's password login does and keeps the token, as LoginModel.saveUser does. */
    fun signIn(mobile: String, password: String) {
        val connection = URL(server.baseUrl() + "sys/user-login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use {
            it.write(Gson().toJson(LoginReq(mobile, "", password, 1)).toByteArray())
        }
        val user = connection.inputStream.reader().use { Gson().fromJson(it, User::class.java) }
        UserCache.saveToken(user.access_token)
    }
}

/**
 * The user has agreed to the privacy terms, so push and the Flutter engine start, as SplashActivity
 * does on agreeing.
 */
fun consentGiven() {
    Configs.isFirstEnter = false
    App.instance.initLater()
}

/**
 * The device's id, which a phone has and Robolectric's device lacks.
 */
fun deviceId() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
}

/**
 * Runs the main looper (and its clock) until [condition] holds: requests answer on other threads.
 */
fun idleUntil(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** The Dart side pushes the native route [name] with [arguments] on the home screen: the intent it started. */
fun dartPush(name: String, arguments: Map<String, Any>): Intent {
    val app = RuntimeEnvironment.getApplication()
    MainActivity.open(app)
    val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    Faraday.engine.dartExecutor.callFromDart(Faraday.NAVIGATION_CHANNEL, "push", mapOf("name" to name, "arguments" to arguments))
    return shadowOf(home).nextStartedActivityForResult.intent
}
