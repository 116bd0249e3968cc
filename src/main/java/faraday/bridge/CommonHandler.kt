/*
 * Implements the Common bridge interface so that calls from the Flutter side reach native Android
 * features. These include sharing and mini-program launch, a loading dialog, web, dial and scheme
 * intents, OCR, location, logout navigation, theme and user caches, and LitePal lookup tables.
 * Most methods answer through the callback they are given rather than a return value. Many need
 * Faraday.getCurrentActivity() and skip their work when it is null; some of them then never invoke
 * the callback. The only state shared across calls is the single loading dialog and the private
 * "flutter_cache" preferences behind getData and setData.
 */
package faraday.bridge

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.net.Uri

import androidx.core.content.res.ResourcesCompat

import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.Loading
import com.brarato.common.UserManager
import com.brarato.ext.clearTask
import com.brarato.ext.dial
import com.brarato.ext.fillArgs
import com.brarato.ext.getBytes
import com.brarato.ext.launchWeb
import com.brarato.ext.newTask
import com.brarato.ext.push
import com.brarato.ext.requireCamera
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.modules.contract_tenant.model.OCRHelper
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.login.PrimaryLoginActivity
import com.brarato.modules.login.RegisterWaitingActivity
import com.brarato.modules.login.model.LoginModel
import com.brarato.modules.usercenter.service.UserService
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.DemandHouseTypeData
import com.brarato.service.entity.litepal.DemandPointData
import com.brarato.service.entity.litepal.FlatmateTypeData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.JobData
import com.brarato.service.entity.response.Employee
import com.brarato.service.entity.response.User
import com.brarato.ui.widget.XWebView
import com.brarato.utils.LocationApi
import com.brarato.utils.VersionChecker
import com.brarato.utils.WXShareUtils
import com.brarato.utils.WxScene

import faraday.utils.FaradayMedia
import faraday.utils.PrintDetailUtils

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.litepal.LitePal
import org.litepal.extension.findAll

class CommonHandler : Common {

    /**
     * The one dialog opened by showLoading. Null means none is showing, which lets repeated
     * showLoading calls reuse it instead of stacking dialogs. hideLoading resets it to null.
     */
    private var loading: Loading? = null
    /**
     * Opened on the first getData or setData call, through the application context, so key-value
     * storage works even when no activity is current.
     */
    private val prefs: SharedPreferences by lazy {
        AppProvider.context.getSharedPreferences(
            "flutter_cache",
            Context.MODE_PRIVATE
        )
    }

    // API
    override fun share(
        mediaType: Int,
        scene: Int?,
        title: String?,
        desc: String?,
        mediaPath: String?,
        link: String?,
        miniAppId: String?,
        miniProgramType: Int?,
        miniPath: String?,
        callback: (Boolean) -> Unit
    ) {
        // The nullable scene int is turned into a WxScene by WxScene.of; every other argument is
        // passed through unchanged.
        WXShareUtils.share(
            mediaPath,
            link,
            title,
            desc,
            mediaType,
            WxScene.of(scene),
            miniAppId,
            miniProgramType,
            miniPath
        )
        // The callback gets true unconditionally; no result from WXShareUtils.share is consulted.
        callback(true)
    }

    override fun launchMiniProgram(
        miniAppId: String,
        path: String?,
        miniProgramType: Int?,
        callback: (Boolean) -> Unit
    ) {
        // With no current activity the method returns here, and the callback is never invoked.
        val activity = Faraday.getCurrentActivity() ?: return
        val mWxApi = WXAPIFactory.createWXAPI(activity, "")
        val request = WXLaunchMiniProgram.Req().apply {
            userName = miniAppId
            this.path = path
            // A null mini-program type falls back to 0.
            this.miniprogramType = miniProgramType ?: 0
        }
        // The boolean returned by sendReq is forwarded as the callback result.
        callback(mWxApi.sendReq(request))
    }

    override fun toast(msg: String) {
        msg.toast(0)
    }

    override fun showLoading() {
        Faraday.getCurrentActivity()?.also {
            // A second call while a dialog exists is a no-op. With no current activity nothing is
            // shown and loading stays null.
            if (loading == null) {
                loading = Loading.show(it)
            }
        }
    }

    override fun hideLoading() {
        // Does nothing when no dialog is held. Clearing the field afterwards lets the next
        // showLoading create a new dialog.
        loading?.dismiss()
        loading = null
    }

    override fun reloadCurrUser() {
        // Runs on a fresh main scope with NetErrorHandler in its coroutine context. Of the
        // userInfo() response, only activityFlag is stored.
        MainScope().launch(NetErrorHandler) {
            val userService: UserService = Net.jsonRetrofit.create(UserService::class.java)
            val response = userService.userInfo()
            UserTempCache.saveActivityFlag(response.activityFlag)
        }
    }

    /**
     * The callback gets true right after PrintDetailUtils.printTransaction returns, whatever that
     * call did.
     */
    override fun printTransation(source: String, billList: String, callback: (Boolean) -> Unit) {
        PrintDetailUtils.printTransaction(source, billList)
        callback(true)
    }

    /**
     * Always yields the same four entries, in this order: a local image from the bundled avatar, a
     * remote PNG, a remote video and a remote PDF.
     */
    override fun getLocalMedias(callback: (List<*>) -> Unit) {
        callback(
            ArrayList<Any>().apply {
                // This image is not added to the list itself; it is embedded as the video entry's
                // "thumbnail" value.
                val thumbnail =
                    FaradayMedia.Image.remote("https://static.media-cdn.example/yfx_test_banner.mp4?vframe/jpg/offset/1")
                        .put("name" to "test_remote.jpeg")
                        .value

                // The bytes may be null when there is no current activity or the drawable is not a
                // bitmap.
                add(
                    FaradayMedia.Image.local(imageToByteArray(), null)
                        .put("name" to "test_obj.jpeg")
                        .value
                )
                add(
                    FaradayMedia.Image.remote("https://static.media-cdn.example/yfx_banner.png")
                        .put("name" to "test_remote.png")
                        .value
                )
                add(
                    FaradayMedia.Video.remote("https://static.media-cdn.example/yfx_test_banner.mp4")
                        .put("name" to "test.mp4", "thumbnail" to thumbnail)
                        .value
                )
                add(
                    FaradayMedia.PDF.remote("https://static.media-cdn.example/contract_pdf/contract_36909258_3a053779154743a687d99051b09db63c.pdf")
                        .put("name" to "test.pdf")
                        .value
                )
            }
        )
    }

    /**
     * Returns the default avatar's bitmap bytes only when the drawable is a BitmapDrawable; any
     * other drawable type, or a missing activity, yields null.
     */
    private fun imageToByteArray(): ByteArray? {
        val activity = Faraday.getCurrentActivity() ?: return null
        val bitMap = ResourcesCompat.getDrawable(activity.resources, R.drawable.mine_avatar_default, null)
        (bitMap as? BitmapDrawable)?.let {
            return it.bitmap.getBytes()
        }
        return null
    }

    override fun bundleIdentifier(callback: (String) -> Unit) {
        callback("com.brarato.yiguanjia")
    }

    override fun fetchPermissionCodes(callback: (List<*>) -> Unit) {
        callback(UserManager.getPermissionCodes())
    }

    override fun launchWeb(url: String, callback: (Boolean) -> Unit) {
        // The callback reports true even when no activity was available to open the URL.
        Faraday.getCurrentActivity()?.let { it.launchWeb(url) }
        callback(true)
    }

    override fun alipayWeb(payUrl: String, callback: (Boolean) -> Unit) {
        Faraday.getCurrentActivity()?.let {
            // The payment URL is loaded into a new XWebView built on the current activity. The
            // callback gets true whether or not an activity existed.
            XWebView(it).loadUrl(payUrl)
        }
        callback(true)
    }

    override fun isAlipayInstalled(callback: (Boolean) -> Unit) {
        // Checks installation by asking the package manager whether any activity resolves this
        // scheme. A null component means nothing handles it, so the callback gets false.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName =
            intent.resolveActivity(AppProvider.context.packageManager)
        callback(componentName != null)
    }

    override fun makeCall(phoneNum: String, callback: (Boolean) -> Unit) {
        // Dialing needs an activity; without one the callback still gets true.
        Faraday.getCurrentActivity()?.let {
            it.dial(phoneNum)
        }
        callback(true)
    }

    override fun openScheme(url: String, callback: (Boolean) -> Unit) {
        // If no app handles the URL, startActivity throws ActivityNotFoundException and the
        // callback below is not reached.
        Faraday.getCurrentActivity()?.startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        })
        callback(true)
    }

    override fun takeOCR(callback: (Map<String, Any?>) -> Unit) {
        // Without a current activity no OCR starts and the callback is never called.
        val activity = Faraday.getCurrentActivity() ?: return

        MainScope().launch {
            // takeOCR suspends inside the main-scope coroutine. The recognized name and ID number
            // are returned along with the captured file as a single local media entry.
            val rsp = OCRHelper.takeOCR(activity)

            callback(
                mapOf(
                    "name" to rsp.info.name,
                    "idNum" to rsp.info.num,
                    "media" to listOf(
                        FaradayMedia.Image.local(null, rsp.file.path).value
                    )
                )
            )
        }
    }

    override fun requestCameraPM(callback: (Boolean) -> Unit) {
        // The callback is only ever called with true, from inside requireCamera's block; this code
        // has no path that reports false.
        Faraday.getCurrentActivity()?.requireCamera {
            callback(true)
        }
    }

    override fun locateMe(callback: (Map<String, Any?>) -> Unit) {
        // The city is read from Configs.city right after getLocation is called, so the reply holds
        // whatever value Configs.city has at that moment.
        LocationApi().getLocation()
        val name = Configs.city
        // The id comes from looking up the stored city by name, so it depends on the name matching
        // a CityData row.
        val id = CityData.findIdByName(name)

        callback(
            mapOf(
                "id" to id,
                "name" to name
            )
        )
    }

    override fun shareSpace(bizType: Int, houseId: Int, roomId: Int, callback: (Boolean) -> Unit) {
        // The callback is invoked only when an activity exists; otherwise the caller gets no
        // reply.
        Faraday.getCurrentActivity()?.also {
            ShareModel.getHouseState(
                it,
                bizType,
                houseId,
                roomId
            )
            callback(true)
        }
    }

    override fun tappBaseUrl(callback: (String) -> Unit) {
        callback(ConfigData.getTappBaseUrl())
    }

    override fun getData(key: String, callback: (String) -> Unit) {
        // A missing key yields an empty string, so callers cannot tell an absent value apart from
        // a stored "".
        callback(prefs.getString(key, "") ?: "")
    }

    override fun setData(key: String, value: String?, callback: (Boolean) -> Unit) {
        // apply() writes asynchronously. A null value removes the key, after which getData returns
        // "".
        prefs.edit().putString(key, value).apply()
        callback(true)
    }

    override fun hasNewVersion(callback: (Boolean) -> Unit) {
        callback(VersionChecker.hasNewVersion)
    }

    override fun getAppVersion(callback: (String) -> Unit) {
        callback("8.4.1")
    }

    override fun getNewestVersion(callback: (String) -> Unit) {
        callback(VersionChecker.lastVersion)
    }

    override fun isAppReviewAccount(callback: (Boolean) -> Unit) {
        // True only when the cached user phone exactly equals one of these three fixed numbers.
        callback(listOf("10000000001", "10000000002", "10000000003").contains(UserCache.getUserPhone()))
    }

    override fun isDemoAccount(callback: (Boolean) -> Unit) {
        callback(UserCache.isDemo())
    }

    override fun logoutDemoAccount() {
        Faraday.getCurrentActivity()?.apply {
            // Builds the same RegisterWaitingActivity intent that logout uses for demo accounts,
            // with empty args plus the clearTask and newTask extensions.
            push(Intent(this, RegisterWaitingActivity::class.java).fillArgs(arrayOf()).clearTask().newTask())
        }
    }

    override fun logout() {
        Faraday.getCurrentActivity()?.apply {
            // isDemo is read before UserManager.logout runs, so the choice of target screen
            // reflects the account that was logged in, whatever logout changes in UserCache.
            val isDemo = UserCache.isDemo()
            // The target screen is pushed only from logout's completion block, not immediately.
            UserManager.logout(this) {
                if (isDemo) {
                    push(Intent(this, RegisterWaitingActivity::class.java).fillArgs(arrayOf()).clearTask().newTask())
                } else {
                    push(Intent(this, PrimaryLoginActivity::class.java).fillArgs(arrayOf()).clearTask().newTask())
                }
            }
        }
    }

    override fun authFailed() {
        Faraday.getCurrentActivity()?.apply {
            // Sends the user to PrimaryLoginActivity, the same screen that a non-demo logout leads
            // to.
            push(Intent(this, PrimaryLoginActivity::class.java).fillArgs(arrayOf()).clearTask().newTask())
        }
    }

    override fun getThemeData(callback: (String) -> Unit) {
        callback(ThemeCache.themeData)
    }

    override fun getDefaultThemeData(callback: (String) -> Unit) {
        callback(ThemeCache.defaultThemeData)
    }

    override fun updateNativeThemeData(themeDataStr: String, callback: (Boolean) -> Unit) {
        // Replaces the cached theme string as given; the string is not parsed or validated here.
        ThemeCache.themeData = themeDataStr
        callback(true)
    }

    override fun updateApplicationIconBadgeNumber(number: Int) {
    }

    override fun updateUserInfo(jsonStr: String, callback: (Boolean) -> Unit) {
        // Gson throws JsonSyntaxException on malformed JSON, so the save and the callback are
        // skipped.
        val user = Gson().fromJson(jsonStr, User::class.java)
        LoginModel().saveUser(user)
        callback(true)
    }

    override fun preEmployee(callback: (List<*>) -> Unit) {
        val employees: List<Employee> = UserManager.getEmployees()
        // Each employee becomes a map with employeeId as "id" and firstName as "name".
        callback(employees.map { mapOf("id" to it.employeeId, "name" to it.firstName) })
    }

    override fun potentialFlatmateTypes(callback: (List<*>) -> Unit) {
        // This and the following lookup methods load every stored row and map it with getKey() as
        // "id" and getName() as "name". An empty table yields an empty list.
        val list = LitePal.findAll(FlatmateTypeData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun demandHouseType(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(DemandHouseTypeData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun demandPoint(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(DemandPointData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun paperWork(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(IdCardTypeData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun country(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(CountryData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun job(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(JobData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun potentialHouseModel(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(HouseModelData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun potentialHouseState(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(HouseStateData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun bank(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll(BankData::class.java)
        callback(list.map { mapOf("id" to it.getKey(), "name" to it.getName()) })
    }

    override fun cities(callback: (List<*>) -> Unit) {
        val list = LitePal.findAll<CityData>()
        // Cities use cityId and chName instead of getKey and getName, but keep the same "id" and
        // "name" keys.
        callback(list.map { mapOf("id" to it.cityId, "name" to it.chName) })
    }

    override fun isConfiguredWxappId(callback: (Boolean) -> Unit) {
        // Forwards WXShareUtils.isAbleShare() unchanged as the answer.
        callback(WXShareUtils.isAbleShare())
    }

    override fun isWeChatInstalled(callback: (Boolean) -> Unit) {
        callback(WXShareUtils.isWXAppInstalled())
    }
}
