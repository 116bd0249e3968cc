/*
 * Drives the app's Flutter bridge from the Dart side under Robolectric. Each test sends a channel
 * call through the engine's DartExecutor, waits with idleUntil for the reply, and then checks both
 * the reply and what native code did: started intents, shown dialogs, stored preferences, or calls
 * sent back on the notification channel. Every test starts from consentGiven, so Faraday.engine
 * exists before any call. Screens are built with Robolectric.buildActivity from the intents the
 * code under test starts, so a flow can go from one page to the next.
 */
package faraday

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.common.UserManager
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.FaradayActivity
import com.brarato.idleUntil
import com.brarato.service.entity.litepal.BankData
import com.brarato.utils.VersionChecker
import com.brarato.consentGiven
import faraday.activity.DemoActivity
import faraday.activity.FlutterContainerActivity
import faraday.activity.TransparentBackgroundFlutterActivity
import faraday.activity.pushFlutterDialog
import faraday.bridge.FlutterRoute
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The home screen, its version check and the Flutter bridge (navigation, net, data, theme and
 * dialogs), played from the Dart side.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    /**
     * JUnit rule wrapped around each test; signIn on it puts a user in place for the network and
     * lookup-table tests, and settle is called before reading data that depends on it.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Read through a getter instead of stored, so each access sees the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dart: DartExecutor get() = Faraday.engine.dartExecutor

    @Before
    fun engineStarted() {
        // As SplashActivity does once the user agrees: push and the Flutter engine start.
        consentGiven()
    }

    /**
     * Sends a method call as Dart would, then waits through idleUntil until the native handler has
     * answered. It returns the reply whatever the outcome, so callers read result or check success
     * themselves.
     */
    private fun call(channel: String, method: String, args: Any? = null): DartExecutor.Reply {
        val reply = dart.callFromDart(channel, method, args)
        idleUntil { reply.isReplied }
        return reply
    }

    /**
     * Shorthand for the common channel that keeps only result, so an error reply is not told apart
     * from a normal one here.
     */
    private fun common(method: String, args: Any? = null) = call(Faraday.COMMON_CHANNEL, method, args).result

    /**
     * MainActivity.open starts an intent that the application shadow records. nextStartedActivity
     * takes that same intent and passes it to buildActivity, so extras such as the initial route
     * reach the built screen.
     */
    private fun home(): MainActivity {
        MainActivity.open(app)
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Collects the text of every TextView under the decor view by a depth-first walk, so a test
     * can search for a string without knowing the layout. Buttons count, since they are TextViews;
     * other leaf views add nothing.
     */
    private fun Activity.texts(): List<CharSequence> {
        val found = mutableListOf<CharSequence>()
        fun walk(v: android.view.View) {
            if (v is TextView) found += v.text
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return found
    }

    /**
     * Newest upgrade call native code has sent on the notification channel, or null while none has
     * been sent; lastOrNull scans from the end.
     */
    private fun upgradeNotice() = dart.sentOn(Faraday.NOTIFICATION_CHANNEL).lastOrNull { it.method == "upgrade" }

    @Test
    fun homeShowsTheMainTabAndOffersTheNewerVersion() {
        val home = home()
        // The home intent must carry the main tab as Flutter's initial route.
        assertEquals("main_tab_page", home.intent.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE))
        // At least one TextView on screen shows the route name; texts() finds it wherever it sits
        // in the tree.
        assertTrue(home.texts().any { it.contains("main_tab_page") })

        // The check runs from onCreate against the stand-in, which has 8.5.0 for this 8.4.1.
        idleUntil { upgradeNotice() != null }
        // The notice's arguments are a map: hasNewVersion must be true and lastVersion must name
        // the newer version.
        val notice = upgradeNotice()!!.arguments as Map<*, *>
        assertEquals(true, notice["hasNewVersion"])
        assertEquals("8.5.0", notice["lastVersion"])
        // The same check also shows a native dialog. getLatestDialog returns the last dialog
        // created, and its titleTxt view must contain the version.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("版本更新 8.5.0", dialog.findViewById<TextView>(R.id.titleTxt).text.toString())
    }

    @Test
    fun popToHomePageClearsTheTaskAndShowsHome() {
        // A bare DemoActivity is enough here, because only the intent that popToHomePage starts is
        // checked; no activity is built from it.
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        demo.popToHomePage()
        val intent = shadowOf(demo).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("main_tab_page", intent.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE))
        // isNewIntent must be set to true. The false default in the read means a missing extra
        // fails the check.
        assertTrue(intent.getBooleanExtra("isNewIntent", false))
        // Masks the flags down to the two wanted bits, so other flags cannot fail the check. For
        // example, CLEAR_TASK | NEW_TASK | SINGLE_TOP still passes, while NEW_TASK alone does not.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @Test
    fun dartPushesANativePageAndGetsItsResult() {
        val home = home()
        // Not sent through call(), because this reply arrives only after the pushed page has
        // finished. The test must first take the started intent and deliver its result, and only
        // then wait.
        val reply = dart.callFromDart(Faraday.NAVIGATION_CHANNEL, "push", mapOf("name" to "demo", "arguments" to hashMapOf("from" to "dart")))
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals("yxr2b://native/demo", started.intent.dataString)
        assertEquals(DemoActivity::class.java.name, app.packageManager.resolveActivity(started.intent, 0)?.activityInfo?.name)

        // Intent(started.intent) gives the built page a copy of the started intent with the Dart
        // arguments. The info text must show the from=dart pair.
        val demo = Robolectric.buildActivity(DemoActivity::class.java, Intent(started.intent)).setup().get()
        assertTrue(demo.findViewById<TextView>(R.id.infoTxt).text.contains("from=dart"))
        // btn2 finishes the page. Its result code and intent go to home through receiveResult,
        // which completes the pending push reply.
        demo.findViewById<Button>(R.id.btn2).performClick()
        assertTrue(demo.isFinishing)
        shadowOf(home).receiveResult(started.intent, shadowOf(demo).resultCode, shadowOf(demo).resultIntent)
        idleUntil { reply.isReplied }
        // The reply wraps the page's result under the result key; here it is an empty list.
        assertEquals(arrayListOf<String>(), (reply.result as Map<*, *>)["result"])

        // A Flutter route opens a container, without the prefix.
        dart.callFromDart(Faraday.NAVIGATION_CHANNEL, "push", mapOf("name" to "yxr2b://ff/contract_detail_page", "isFlutterRoute" to true))
        // With isFlutterRoute true, the push starts FlutterContainerActivity for a result instead
        // of resolving a native URI.
        val container = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(FlutterContainerActivity::class.java.name, container.component?.className)
        assertEquals("contract_detail_page", container.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE))
    }

    @Test
    fun theDemoPageOpensAFlutterPageForResult() {
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        // btn1 opens the purchase page as a Flutter route. Its arguments travel as a Serializable
        // HashMap under EXTRA_ARGS, here type 13.
        demo.findViewById<Button>(R.id.btn1).performClick()
        val intent = shadowOf(demo).nextStartedActivityForResult.intent
        assertEquals("purchase_replenish", intent.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE))
        assertEquals(hashMapOf("type" to 13), intent.getSerializableExtra(FaradayActivity.EXTRA_ARGS))
    }

    @Test
    fun dartRequestsGoThroughTheAppsNetwork() {
        // Requests need a signed-in user, because the token they carry is what the later failure
        // depends on.
        backend.signIn("13800000003", "Ln@123456")
        // A request is a map of method, url and optional params. The reply carries the status
        // under code and, on success, the body as a JSON string under data.
        val ok = call(Faraday.NET_CHANNEL, "request", mapOf("method" to "get", "url" to "users/curr-user")).result as Map<*, *>
        assertEquals(200, ok["code"])
        assertTrue((ok["data"] as String).contains("\"userName\":\"李娜\""))

        // The method name is accepted in either case: get, PUT, DELETE, POST and GET all reach the
        // backend.
        val put = call(Faraday.NET_CHANNEL, "request", mapOf("method" to "PUT", "url" to "mpcs/msg/sound-state",
            "params" to hashMapOf<String, Any>("templateId" to 5, "status" to 1))).result as Map<*, *>
        assertEquals(200, put["code"])
        // The state written by PUT must show up in the next GET.
        val states = call(Faraday.NET_CHANNEL, "request", mapOf("method" to "get", "url" to "mpcs/msg/sound-state")).result as Map<*, *>
        assertTrue((states["data"] as String).contains("{\"templateId\":5,\"status\":1}"))
        val deleted = call(Faraday.NET_CHANNEL, "request", mapOf("method" to "DELETE", "url" to "mpcs/msg/sound-state")).result as Map<*, *>
        // Here data comes back as a parsed map carrying the error code, unlike the string bodies
        // above.
        assertEquals("NOT_FOUND", (deleted["data"] as Map<*, *>)["code"])

        // A POST without params still succeeds, and it is this call that ends the token used by
        // the next request.
        val posted = call(Faraday.NET_CHANNEL, "request", mapOf("method" to "POST", "url" to "sys/refresh_token")).result as Map<*, *>
        assertEquals(200, posted["code"])

        // Errors come back as the server's code: the refresh ended the token the app still sends.
        val failed = call(Faraday.NET_CHANNEL, "request", mapOf("method" to "GET", "url" to "users/curr-user")).result as Map<*, *>
        assertEquals(500, failed["code"])
        assertEquals("TOKEN_INVALID", (failed["data"] as Map<*, *>)["code"])
    }

    @Test
    fun lookupTablesReachDart() {
        backend.signIn("13800000003", "Ln@123456")
        // Starts fetching the lookup tables for the signed-in user; the wait below needs all five
        // bank rows in LitePal.
        UserManager.refreshRequests()
        // The tables are saved one by one in the background.
        idleUntil { LitePal.findAll(BankData::class.java).size == 5 }

        // The data channel takes the table name as a bare string argument and answers with a map
        // from id, as a string key, to the display name.
        val banks = call("flutter_reborn/data", "get_settings", "bank").result as Map<*, *>
        assertEquals("中国工商银行", banks["1"])
        // Each remaining table is polled until it is non-empty, since they arrive at different
        // times. The as? cast keeps a null or non-map result from throwing while the test waits.
        listOf("orientation", "config", "potentialhousemodel", "potentialhousestate", "roomtype", "job", "contactrelationship",
            "contags", "country", "potentialflatmatetype", "demandhousetype", "idcardtypes", "demandpoint").forEach {
            idleUntil { (call("flutter_reborn/data", "get_settings", it).result as? Map<*, *>)?.isNotEmpty() == true }
        }
        // Data#bank returns the same five banks as a list.
        assertEquals(5, (common("Data#bank") as List<*>).size)
        idleUntil { common("Data#cities").toString().contains("杭州") }
        backend.settle()
        // preEmployee is read only after settle, and its text must include the signed-in user.
        assertTrue(common("Data#preEmployee").toString().contains("李娜"))
    }

    @Test
    fun dartKeepsValuesInTheNativeStore() {
        // setData writes to the flutter_cache shared preferences, so a value set by Dart is
        // readable both through getData and directly by native code.
        common("Data#setData", mapOf("key" to "lastTab", "value" to "house"))
        assertEquals("house", common("Data#getData", mapOf("key" to "lastTab")))
        assertEquals("house", app.getSharedPreferences("flutter_cache", 0).getString("lastTab", null))
    }

    @Test
    fun dartThemeBecomesTheNativeTheme() {
        val theme = """{"themeTextColor":"#FFFFFFFF","themeBgColor":"#FF1E88E5"}"""
        // The theme string is stored verbatim and read back unchanged. themeBgColor is parsed into
        // ThemeCache.primary, and the default theme stays different from the custom one.
        common("Data#updateNativeThemeData", mapOf("themeDataStr" to theme))
        assertEquals(theme, common("Data#getThemeData"))
        assertEquals(Color.parseColor("#FF1E88E5"), ThemeCache.primary)
        assertFalse(common("Data#getDefaultThemeData") == theme)
    }

    @Test
    fun versionInfoFollowsTheLastCheck() {
        // home() already checks from onCreate; this runs the check again on that screen. The Data
        // methods then report the latest outcome, including the installed version.
        VersionChecker(home()).checkUpdate()
        idleUntil { upgradeNotice() != null }
        assertEquals(true, common("Data#hasNewVersion"))
        assertEquals("8.5.0", common("Data#getNewestVersion"))
        assertEquals("8.4.1", common("Data#getAppVersion"))
    }

    @Test
    fun aFlutterDialogPageIsTransparentAndReturnsItsResult() {
        val home = home()
        var got: Int? = null
        // The callback receives the result code passed back through receiveResult; its second
        // parameter is ignored here.
        home.pushFlutterDialog(FlutterRoute.PurchaseReplenish(1)) { code, _ -> got = code }
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(TransparentBackgroundFlutterActivity::class.java.name, started.intent.component?.className)
        // The read defaults to true, so getting false proves the extra was set to false.
        assertEquals(false, started.intent.getBooleanExtra(FaradayActivity.EXTRA_OPAQUE, true))
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertEquals(Activity.RESULT_OK, got)
    }

    @Test
    fun nativeEventsReachDart() {
        // notifyFlutter maps the native key to the Dart method update_contract_bill_list and sends
        // the pairs as an arguments map.
        notifyFlutter(NotificationKey.UpdateBillList, "contractId" to 7)
        val sent = dart.sentOn(Faraday.NOTIFICATION_CHANNEL).last()
        assertEquals("update_contract_bill_list", sent.method)
        assertEquals(7, (sent.arguments as Map<*, *>)["contractId"])
    }
}
