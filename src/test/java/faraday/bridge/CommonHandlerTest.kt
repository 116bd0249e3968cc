/*
 * Calls the common channel's handler method by method, as Dart does, and checks both the reply and
 * the native effect: started screens, cleared caches, clipboard, toasts, dialogs and server state.
 * Replies go through call(), which fails the test on any non-success reply; the unknown-method
 * test therefore sends its call by hand. Most tests first open a FlutterContainerActivity as the
 * page the handler works from. login() drives the real password screen before backend.settle(),
 * and serverGet asks the backend directly, so results can be compared with what the server holds.
 */
package faraday.bridge

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.brarato.Backend
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.widget.dialog.Loading
import com.brarato.common.UserManager
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.login.LoginPsdActivity
import com.brarato.modules.login.PrimaryLoginActivity
import com.brarato.modules.login.RegisterWaitingActivity
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.web.WebActivity
import com.brarato.consentGiven
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import faraday.activity.FlutterContainerActivity
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowToast

/**
 * The Common methods as the Dart side calls them on
 * the common channel, from a Flutter page, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CommonHandlerTest {

    @get:Rule
    val backend = Backend()

    /**
     * Phone of the account that signs in normally in these tests.
     */
    private val active = "13800000003"

    @Before
    fun engine() {
        // The agree path of the consent dialog.
        consentGiven()
    }

    /**
     * Builds an activity of the given type with no intent and takes it through setup() to the
     * resumed state.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** The Flutter page the Dart side calls from: Faraday's current activity. */
    private fun page(): FlutterContainerActivity = open(FlutterContainerActivity::class.java)

    /**
     * Unlike a bare callFromDart, this asserts success and puts the method and reply in the
     * failure message, so an error reply fails at the call site.
     */
    private fun call(method: String, args: Map<String, Any?>? = null): DartExecutor.Reply {
        val reply = Faraday.engine.dartExecutor.callFromDart(Faraday.COMMON_CHANNEL, method, args)
        idleUntil { reply.isReplied }
        assertTrue("$method: $reply", reply.isSuccess)
        return reply
    }

    /**
     * Signs in through the password screen's own fields and button. It waits for that screen to
     * start its next activity as the sign of a finished login, then lets the backend settle.
     */
    private fun login(phone: String, password: String) {
        val screen = open(LoginPsdActivity::class.java)
        screen.findViewById<EditText>(R.id.phoneTxt).setText(phone)
        screen.findViewById<EditText>(R.id.passwordTxt).setText(password)
        screen.findViewById<View>(R.id.loginBtn).performClick()
        nextOf(screen)
        backend.settle()
    }

    /**
     * Waits until the activity has started something, then takes that intent. The wait uses peek,
     * so the intent stays queued for the final nextStartedActivity.
     */
    private fun nextOf(activity: Activity): Intent {
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** What the stand-in answers a signed-in GET: HTTP status and body. */
    private fun serverGet(path: String, token: String): Pair<Int, String> =
        OkHttpClient().newCall(Request.Builder().url(backend.server.baseUrl() + path).header("XXX-BRARATO-TOKEN", token).build())
            .execute().use { it.code to it.body!!.string() }

    /**
     * A masked comparison with both flags proves an intent starts a fresh task.
     */
    private val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK


    @Test
    fun logoutSignsOutAtTheBackendAndReturnsToTheLoginScreen() {
        login(active, "Ln@123456")
        // Kept before logout, so serverGet can show afterwards that the server no longer accepts
        // it.
        val token = UserCache.token
        val page = page()
        assertEquals(null, call("Account#logout").result)

        val next = nextOf(page)
        assertEquals(PrimaryLoginActivity::class.java.name, next.component?.className)
        assertEquals(newTask, next.flags and newTask)
        // The local token is cleared to empty, and the old token now gets 401 from the server,
        // which shows the sign-out reached the backend.
        assertEquals("", UserCache.token)
        assertEquals(401, serverGet("users/curr-user", token).first)
    }

    @Test
    fun theDemoAccountLogsOutToTheWaitingPage() {
        open(RegisterWaitingActivity::class.java).also {
            // Tapping previewBtn on the waiting page leads to a demo session, as isDemoAccount
            // confirms below.
            it.findViewById<View>(R.id.previewBtn).performClick()
            nextOf(it)
        }
        backend.settle()
        assertEquals(true, call("Account#isDemoAccount").result)
        val page = page()
        // From a demo session, both logoutDemoAccount and plain logout return to the waiting page.
        // The session is no longer a demo afterwards, and authFailed then goes to the primary
        // login screen instead.
        call("Account#logoutDemoAccount")
        assertEquals(RegisterWaitingActivity::class.java.name, nextOf(page).component?.className)

        call("Account#logout")
        assertEquals(RegisterWaitingActivity::class.java.name, nextOf(page).component?.className)
        assertEquals(false, call("Account#isDemoAccount").result)
        call("Account#authFailed")
        assertEquals(PrimaryLoginActivity::class.java.name, nextOf(page).component?.className)
    }

    @Test
    fun onlyTheFixedReviewPhonesAreAppReviewAccounts() {
        login(active, "Ln@123456")
        // The account in force decides the answer: false for the normal account, true after
        // signing in with the second one.
        assertEquals(false, call("Account#isAppReviewAccount").result)
        login("10000000001", "Sh@123456")
        assertEquals(true, call("Account#isAppReviewAccount").result)
    }

    @Test
    fun reloadCurrUserAndUpdateUserInfoTakeTheServersUser() {
        login(active, "Ln@123456")
        val token = UserCache.token
        // Set to 0 first, so seeing 1 proves that reloadCurrUser fetched the user and stored the
        // server's flag.
        UserTempCache.saveActivityFlag(0)
        call("Register#reloadCurrUser")
        idleUntil { UserTempCache.activityFlag == 1 }

        // Blanks the cached name, so the check below proves updateUserInfo wrote it back.
        UserCache.userName = ""
        val user = JsonParser.parseString(serverGet("users/curr-user", token).second).asJsonObject
        // updateUserInfo takes the server's user JSON plus access_token. Name, employee id and
        // token must all come out of it.
        user.addProperty("access_token", token)
        assertEquals(true, call("Data#updateUserInfo", mapOf("jsonStr" to user.toString())).result)
        assertEquals("李娜", UserCache.userName)
        assertEquals(102, UserCache.employeeId)
        assertEquals(token, UserCache.token)
    }


    @Test
    fun withoutWeChatAShareCopiesTheLink() {
        // The test device has neither WeChat nor an app id, so share still answers true and puts
        // the link on the clipboard instead.
        assertEquals(false, call("WeChat#isWeChatInstalled").result)
        assertEquals(false, call("WeChat#isConfiguredWxappId").result)
        val link = "https://tapp.app.example/aster/house_detail?id=5"
        assertEquals(true, call("WeChat#share", mapOf("mediaType" to 0, "scene" to 1, "title" to "房源", "link" to link)).result)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip?.getItemAt(0)?.text)

        page()
        // Even with a page open, launchMiniProgram answers false here.
        assertEquals(false, call("WeChat#launchMiniProgram", mapOf("miniAppId" to "gh_43d6142a3681", "path" to "pages/index")).result)
    }


    @Test
    fun webCallAndSchemeOpenTheirPages() {
        val page = page()
        // launchWeb opens WebActivity with the URL as the intent data.
        call("Misc#launchWeb", mapOf("url" to "https://docs.app.example/help.html"))
        nextOf(page).also {
            assertEquals(WebActivity::class.java.name, it.component?.className)
            assertEquals("https://docs.app.example/help.html", it.dataString)
        }
        // makeCall starts ACTION_DIAL with tel: plus the number as data, so nothing is dialled
        // without the user.
        call("Misc#makeCall", mapOf("phoneNum" to "13800000004"))
        nextOf(page).also {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals(Uri.parse("tel:13800000004"), it.data)
        }
        // openScheme starts an intent whose data is the URL unchanged.
        call("Misc#openScheme", mapOf("url" to "weixin://dl/scan"))
        assertEquals("weixin://dl/scan", nextOf(page).dataString)
        assertEquals(true, call("Misc#alipayWeb", mapOf("payUrl" to "https://pay.app.example/order/1")).result)

        // The answer comes from the package manager. It is false until the shown component is
        // registered with a VIEW filter in the default category on the alipays scheme.
        assertEquals(false, call("Misc#isAlipayInstalled").result)
        val alipay = ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(alipay)
            addIntentFilterForActivity(alipay, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("alipays")
            })
        }
        assertEquals(true, call("Misc#isAlipayInstalled").result)
    }


    @Test
    fun ocrReturnsTheCameraPicture() {
        // Camera and storage are granted up front, so requestCameraPM answers true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page()
        assertEquals(true, call("Misc#requestCameraPM").result)

        // The bytes need not form an image, since only the returned path is checked.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "id_card.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Queues what the next pick returns.
        PictureSelector.picks.add(LocalMedia(photo.path))
        val result = call("Misc#takeOCR").result as Map<*, *>
        // name comes back empty, and the picture comes back as the single media entry, with its
        // path under location.
        assertEquals("", result["name"])
        val media = (result["media"] as List<*>).single() as Map<*, *>
        assertEquals(photo.path, (media["location"] as Map<*, *>)["path"])
    }


    @Test
    fun locateMeAsksTheIpServiceOnlyWithoutACity() {
        login(active, "Ln@123456")
        // Waits for the three city rows, so the stored default city can be looked up by id.
        idleUntil { LitePal.findAll(CityData::class.java).size == 3 }
        // The stored default city answers without a request.
        assertEquals(mapOf("id" to "310100", "name" to "上海"), call("House#locateMe").result)

        // With the configured city cleared, the first call answers at once with a null id and
        // empty name, then fills Configs.city in the background. The next call returns the
        // looked-up city.
        Configs.city = ""
        assertEquals(mapOf("id" to null, "name" to ""), call("House#locateMe").result)
        idleUntil { Configs.city.isNotEmpty() }
        assertEquals(mapOf("id" to "330100", "name" to "杭州"), call("House#locateMe").result)
    }


    @Test
    fun tappBaseUrlComesFromTheConfigTable() {
        // Before login the config table is empty and the URL is empty; after login it is read from
        // ConfigData.
        assertEquals("", call("HelpPay#tappBaseUrl").result)
        login(active, "Ln@123456")
        idleUntil { LitePal.findAll(ConfigData::class.java).isNotEmpty() }
        assertEquals("https://tapp.app.example", call("HelpPay#tappBaseUrl").result)
    }


    @Test
    fun toastAndOneLoadingAtATime() {
        // toast shows msg as an Android toast.
        call("UI#toast", mapOf("msg" to "已保存"))
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())

        page()
        call("UI#showLoading")
        val loading = ShadowDialog.getLatestDialog() as Loading
        // A second showLoading must not create another dialog: getLatestDialog still returns the
        // first Loading, and hideLoading closes it.
        call("UI#showLoading")
        assertEquals(loading, ShadowDialog.getLatestDialog())
        assertTrue(loading.isShowing)
        call("UI#hideLoading")
        assertFalse(loading.isShowing)
        // The badge number is accepted with a null reply.
        assertEquals(null, call("UI#updateApplicationIconBadgeNumber", mapOf("number" to 3)).result)
    }


    @Test
    fun permissionCodesAreTheEmployeesFromTheServer() {
        login(active, "Ln@123456")
        // The expected codes are read from the server's codeList, not from the app. The wait below
        // then lasts until UserManager holds the same list.
        val codes = JsonParser.parseString(serverGet("users/pmsion-info", UserCache.token).second)
            .asJsonObject.getAsJsonArray("codeList").map { it.asString }
        idleUntil { UserManager.getPermissionCodes() == codes }
        assertEquals(codes, call("PermissionFeature#fetchPermissionCodes").result)
        // Checks the data itself: one code present and one absent, so neither an empty list nor an
        // all-codes list can pass.
        assertTrue("FMCONINFO_A" in codes && "SYSCOSTLOG_M" !in codes)
    }

    // A method this app does not know, as a newer Dart side may call

    @Test
    fun anUnknownMethodIsAnsweredNotImplemented() {
        // Sent by hand because call() would fail on a reply that is not a success, which is the
        // very reply expected here.
        val reply = Faraday.engine.dartExecutor.callFromDart(Faraday.COMMON_CHANNEL, "Account#deleteAccount", null)
        idleUntil(2) { reply.isReplied }
        assertTrue("$reply", reply.isNotImplemented)
    }


    @Test
    fun bundleIdentifier() {
        // The reply is the application id as a string.
        assertEquals("com.brarato.yiguanjia", call("PackageInfo#bundleIdentifier").result)
    }


    @Test
    fun demoMediasCarryTheAvatarBytesAndAVideoThumbnail() {
        page()
        // Four demo medias arrive with types 0, 0, 1, 2 in that order. The first carries raw bytes
        // under location.obj, and the third has a thumbnail media map in ext whose own ext holds
        // the file name.
        val medias = (call("Demo#getLocalMedias").result as List<*>).map { it as Map<*, *> }
        assertEquals(listOf(0, 0, 1, 2), medias.map { it["type"] })
        val bytes = (medias[0]["location"] as Map<*, *>)["obj"] as ByteArray
        assertTrue(bytes.isNotEmpty())
        val thumbnail = (medias[2]["ext"] as Map<*, *>)["thumbnail"] as Map<*, *>
        assertEquals("test_remote.jpeg", (thumbnail["ext"] as Map<*, *>)["name"])
    }
}
