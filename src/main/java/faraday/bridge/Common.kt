package faraday.bridge

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter method-call handler whose onMethodCall dispatches channel methods to the abstract
 * functions below. Implementers supply those functions, and this interface maps arguments and
 * replies.
 */
interface Common: MethodChannel.MethodCallHandler {
  /**
   * Default dispatch, which logs and replies not-implemented when defaultHandle does not recognise
   * the method.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (!defaultHandle(call, result)) {
      // An unmatched method gets a not-implemented reply so that the Dart future completes.
      // `print` writes to standard output.
      print("Faraday->Warning ${call.method} not handle. argument: ${call.arguments}")
      result.notImplemented()
    }
  }

  /**
   * Returns true once the method name matches a branch, and false otherwise. An implementer that
   * overrides onMethodCall can call this first and handle its own methods only when it returns
   * false. Names take the form "Group#method" and must match exactly, and the first matching
   * branch wins. A missing required argument makes the branch throw before the implementation runs
   * or any reply is sent. The exception then propagates out of onMethodCall.
   */
  fun defaultHandle(call: MethodCall, result: MethodChannel.Result): Boolean {
    // Arguments that are not a map, including null, become an empty map, so every method that
    // needs a key then throws IllegalArgumentException for it. The cast checks only that the value
    // is a Map, not that its keys are strings.
    val map: Map<String, Any?> = (call.arguments as? Map<String, Any?>) ?: mapOf()
    if (call.method == "PackageInfo#bundleIdentifier") {
      // Callback-style methods reply only when the implementation invokes the callback. It must
      // invoke it exactly once, because a second reply on a MethodChannel.Result throws
      // IllegalStateException. It should also invoke it on the platform main thread, which is
      // where Flutter expects the reply.
      bundleIdentifier { result.success(it) }
      return true
    }
    else if (call.method == "PermissionFeature#fetchPermissionCodes") { fetchPermissionCodes { result.success(it) }; return true }
    else if (call.method == "House#locateMe") {
      // locateMe and takeOCR reply with a map. Its keys pass through to Dart unchanged.
      locateMe { result.success(it) }
      return true
    }
    else if (call.method == "House#shareSpace") { shareSpace(map["bizType"] as? Int ?: throw IllegalArgumentException("Invalid argument: bizType"), map["houseId"] as? Int ?: throw IllegalArgumentException("Invalid argument: houseId"), map["roomId"] as? Int ?: throw IllegalArgumentException("Invalid argument: roomId")) { result.success(it) }
      return true
    }
    else if (call.method == "WeChat#share") {
      // Only mediaType is required here. Every other key may be absent or of another type, and is
      // then passed as null.
      share(map["mediaType"] as? Int ?: throw IllegalArgumentException("Invalid argument: mediaType"), map["scene"] as? Int, map["title"] as? String, map["desc"] as? String, map["mediaPath"] as? String, map["link"] as? String, map["miniAppId"] as? String, map["miniProgramType"] as? Int, map["miniPath"] as? String) { result.success(it) }
      return true
    }
    else if (call.method == "WeChat#launchMiniProgram") {
      // Only miniAppId is required. A missing or non-string path, or a non-Int miniProgramType, is
      // passed as null.
      launchMiniProgram(map["miniAppId"] as? String ?: throw IllegalArgumentException("Invalid argument: miniAppId"), map["path"] as? String, map["miniProgramType"] as? Int) { result.success(it) }
      return true
    }
    else if (call.method == "WeChat#isConfiguredWxappId") { isConfiguredWxappId { result.success(it) }; return true }
    else if (call.method == "WeChat#isWeChatInstalled") { isWeChatInstalled { result.success(it) }; return true }
    else if (call.method == "Register#reloadCurrUser") {
      // This is fire-and-forget: the reply of null is sent as soon as reloadCurrUser returns. The
      // Dart side therefore learns only that the call was made, not that any asynchronous reload
      // it starts has finished.
      reloadCurrUser()
      // A void method replies with null so that the Dart future completes.
      result.success(null)
      return true
    }
    else if (call.method == "Misc#launchWeb") { launchWeb((map["url"] as? String) ?: throw IllegalArgumentException("Invalid argument: url")) { result.success(it) }; return true }
    else if (call.method == "Misc#alipayWeb") { alipayWeb((map["payUrl"] as? String) ?: throw IllegalArgumentException("Invalid argument: payUrl")) { result.success(it) }; return true }
    else if (call.method == "Misc#isAlipayInstalled") { isAlipayInstalled { result.success(it) }; return true }
    else if (call.method == "Misc#makeCall") { makeCall((map["phoneNum"] as? String) ?: throw IllegalArgumentException("Invalid argument: phoneNum")) { result.success(it) }; return true }
    else if (call.method == "Misc#openScheme") { openScheme((map["url"] as? String) ?: throw IllegalArgumentException("Invalid argument: url")) { result.success(it) }; return true }
    else if (call.method == "Misc#takeOCR") { takeOCR { result.success(it) }; return true }
    else if (call.method == "Misc#requestCameraPM") { requestCameraPM { result.success(it) }; return true }
    else if (call.method == "HelpPay#tappBaseUrl") { tappBaseUrl { result.success(it) }; return true }
    else if (call.method == "UI#toast") {
      // The reply is sent right after toast returns, not when the message disappears.
      toast(map["msg"] as? String ?: throw IllegalArgumentException("Invalid argument: msg"))
      result.success(null)
      return true
    }
    else if (call.method == "UI#showLoading") {
      // The reply does not wait for the loading page to be dismissed. Dart must send
      // "UI#hideLoading" itself to pair with this call.
      showLoading()
      result.success(null)
      return true
    }
    else if (call.method == "UI#hideLoading") {
      hideLoading()
      result.success(null)
      return true
    }
    else if (call.method == "UI#updateApplicationIconBadgeNumber") {
      // Like the other Int arguments, a badge number too large for 32 bits arrives as Long and is
      // rejected here.
      updateApplicationIconBadgeNumber(map["number"] as? Int ?: throw IllegalArgumentException("Invalid argument: number"))
      result.success(null)
      return true
    }
    else if (call.method == "Account#isAppReviewAccount") { isAppReviewAccount { result.success(it) }; return true }
    else if (call.method == "Account#isDemoAccount") { isDemoAccount { result.success(it) }; return true }
    else if (call.method == "Account#logoutDemoAccount") {
      // Like the other void Account methods, this replies with null as soon as the call returns.
      // No outcome is reported to Dart.
      logoutDemoAccount()
      result.success(null)
      return true
    }
    else if (call.method == "Account#logout") {
      logout()
      result.success(null)
      return true
    }
    else if (call.method == "Account#authFailed") {
      authFailed()
      result.success(null)
      return true
    }
    else if (call.method == "Data#getData") { getData((map["key"] as? String) ?: throw IllegalArgumentException("Invalid argument: key")) { result.success(it) }; return true }
    else if (call.method == "Data#setData") { setData(map["key"] as? String ?: throw IllegalArgumentException("Invalid argument: key"), map["value"] as? String) { result.success(it) }; return true }
    else if (call.method == "Data#hasNewVersion") { hasNewVersion { result.success(it) }; return true }
    else if (call.method == "Data#getAppVersion") { getAppVersion { result.success(it) }; return true }
    else if (call.method == "Data#getNewestVersion") { getNewestVersion { result.success(it) }; return true }
    else if (call.method == "Data#getThemeData") { getThemeData { result.success(it) }; return true }
    else if (call.method == "Data#getDefaultThemeData") { getDefaultThemeData { result.success(it) }; return true }
    else if (call.method == "Data#updateNativeThemeData") { updateNativeThemeData((map["themeDataStr"] as? String) ?: throw IllegalArgumentException("Invalid argument: themeDataStr")) { result.success(it) }; return true }
    else if (call.method == "Data#updateUserInfo") { updateUserInfo((map["jsonStr"] as? String) ?: throw IllegalArgumentException("Invalid argument: jsonStr")) { result.success(it) }; return true }
    else if (call.method == "Data#preEmployee") { preEmployee { result.success(it) }; return true }
    else if (call.method == "Data#potentialFlatmateTypes") { potentialFlatmateTypes { result.success(it) }; return true }
    else if (call.method == "Data#demandHouseType") { demandHouseType { result.success(it) }; return true }
    else if (call.method == "Data#demandPoint") { demandPoint { result.success(it) }; return true }
    else if (call.method == "Data#paperWork") { paperWork { result.success(it) }; return true }
    else if (call.method == "Data#country") { country { result.success(it) }; return true }
    else if (call.method == "Data#job") { job { result.success(it) }; return true }
    else if (call.method == "Data#potentialHouseModel") { potentialHouseModel { result.success(it) }; return true }
    else if (call.method == "Data#potentialHouseState") { potentialHouseState { result.success(it) }; return true }
    else if (call.method == "Data#bank") { bank { result.success(it) }; return true }
    else if (call.method == "Data#cities") { cities { result.success(it) }; return true }
    else if (call.method == "Print#printTransation") { printTransation(map["source"] as? String ?: throw IllegalArgumentException("Invalid argument: source"), (map["billList"] as? String) ?: throw IllegalArgumentException("Invalid argument: billList")) { result.success(it) }; return true }
    else if (call.method == "Demo#getLocalMedias") { getLocalMedias { result.success(it) }; return true }
    // Reached only when no branch matched. The default onMethodCall then logs a warning.
    return false
  }

  /** UI */
  /**
  * Display a simple toast message. You don't need to hide this toast after calling this function.
  * 短暂展示一段字符串，然后消失。底层API无需调用关闭toast功能。
  * @param msg text to show. 字符串提示
  */
  fun toast(msg: String)

  /**
  * Show a blocking loading page with no message. The app now blocks interaction with any feature. This is
  * to be called with [hideLoading] in pair.
  * 显示loading状态时页面，App内功能暂停响应。此调用需要和hideLoading等函数配对。
  */
  fun showLoading()

  /**
   * Hide a blocking loading page from the app. This is to be called with [showLoading] in pair.
   * 隐藏loading状态页面。此调用需要和showLoading等函数配对。
   */
  fun hideLoading()

  /**
   * Update the app icon badge number.
   * 更改App右上角消息标识角标的数值。
   */
  fun updateApplicationIconBadgeNumber(number: Int)

  /** Account */
  /**
   * Authentication failed. Ask the user to logout.
   * 认证过期，需要用户进行退出。
   */
  fun authFailed()

  /** Data */

  /**
   * Insecurely store data. You should not store sensitive information using this function.
   * 使用不安全模式存储键值对数据、
   */
  fun setData(key: String, value: String?, callback: (Boolean) -> Unit)

  /**
   * Get data from insecure store. You should not store sensitive information using this function.
   * 使用不安全模式获取存储的键值对数据。
   */
  fun getData(key: String, callback: (String) -> Unit)

  /**
   * Returns whether there is a new version of the app available.
   * 返回是否有新的App版本更新。
   */
  fun hasNewVersion(callback: (Boolean) -> Unit)

  /**
   * Get the current app version.
   * 返回当前App当前版本号。
   */
  fun getAppVersion(callback: (String) -> Unit)

  /**
   * Get the latest app version.
   */
  fun getNewestVersion(callback: (String) -> Unit)

  /**
   * Get the current theme data.
   * 返回当前应用主题的颜色等配置信息。
   * @return theme data in JSON string format.
   */
  fun getThemeData(callback: (String) -> Unit)

  /**
   * Get the default theme data.
   * 返回默认主题的颜色等配置信息。
   * @return theme data in JSON string format.
   */
  fun getDefaultThemeData(callback: (String) -> Unit)

  /**
   * Update the native theme data.
   * 更新主题下发的颜色等配置
   * @param themeDataStr theme data in JSON string format.
   */
  fun updateNativeThemeData(themeDataStr: String, callback: (Boolean) -> Unit)

  /**
   * Update user specific info locally.
   * 更新用户有关信息
   * @param jsonStr user info in JSON string format.
   */
  fun updateUserInfo(jsonStr: String, callback: (Boolean) -> Unit)

  /** Register */
  /**
   * Reload the current user.
   */
  fun reloadCurrUser()

  /** WeChat */
  /**
  * Share content to WeChat Moment, friend, or favorites.
  * 选择后可分享文本或图片内容到微信朋友圈/聊天/收藏栏。
  */
  fun share(
      mediaType: Int,
      scene: Int?,
      title: String?,
      desc: String?,
      mediaPath: String?,
      link: String?,
      miniAppId: String?,
      miniProgramType: Int?,
      miniPath: String?,
      callback: (Boolean) -> Unit,
  )

  /**
  * Launch a WeChat Mini Program.
  * 打开一个小程序
  */
  fun launchMiniProgram(miniAppId: String, path: String?, miniProgramType: Int?, callback: (Boolean) -> Unit)

  /**
   * Returns if wxappId is set.
   * 返回是否有微信appid
   */
  fun isConfiguredWxappId(callback: (Boolean) -> Unit)

  /**
   * Returns whether WeChat is installed.
   * 返回用户手机是否安装微信app。
   */
  fun isWeChatInstalled(callback: (Boolean) -> Unit)

  /** PermissionFeature */
  /**
   * Return a list of permission codes supported by Faraday.
   */
  fun fetchPermissionCodes(callback: (List<*>) -> Unit)

  /** Misc */
  /**
   * Launch a web page.
   */
  fun launchWeb(url: String, callback: (Boolean) -> Unit)

  /**
   * Launch a AliPay web page.
   * @return whether no need to open external browser.
   */
  fun alipayWeb(payUrl: String, callback: (Boolean) -> Unit)

  /**
   * Check if AliPay is installed.
   * return whether alipay exists.
   */
  fun isAlipayInstalled(callback: (Boolean) -> Unit)

  /**
   * Call someone.
   * @return whether made successfully.
   */
  fun makeCall(phoneNum: String, callback: (Boolean) -> Unit)

  /**
   * Scan using OCR. Image pixels saved to array. Sub class should implement a more memory
   * efficient way to save images.
   * 通过摄像头拍图，提取到图片像素点数组和其他信息后返回。返回图片数组长度过长的情况下，子类应该选择更优方式。
   */
  fun takeOCR(callback: (Map<String, Any?>) -> Unit)

  /**
   * Check whether camera permission is on. Pop a dialog to ask user otherwise.
   * 查看相机权限，没有的情况下弹框给用户
   */
  fun requestCameraPM(callback: (Boolean) -> Unit)

  /** HelpPay */
  /**
   * Get the h5 link for sub merchant account cashier.
   * 返回托管平台收银台 h5 基础路径。
   */
  fun tappBaseUrl(callback: (String) -> Unit)

  /**
   * Open the scheme. This function may cause the app to move to the background and leave the
   * app.
   * @return whether open successful.
   */
  fun openScheme(url: String, callback: (Boolean) -> Unit)

  /** House */
  /**
   * Launch the picker to pick a city/suburb from the system.
   * 请求系统json map形式的城市信息
   * @return the pick result from native.
   */
  fun locateMe(callback: (Map<String, Any?>) -> Unit)

  /** Share */
  /**
   * Call the native sharing feature.
   */
  fun shareSpace(bizType: Int, houseId: Int, roomId: Int, callback: (Boolean) -> Unit)

  /** Account */
  /**
   * Returns whether current user is App Review Account.
   * 返回当前用户是否是审核账号。
   */
  fun isAppReviewAccount(callback: (Boolean) -> Unit)

  /**
   * Returns whether current user is Demo Account.
   * 返回当前用户是否是Demo账号。
   */
  fun isDemoAccount(callback: (Boolean) -> Unit)

  /**
   * Log out the demo account.
   */
  fun logoutDemoAccount()

  /**
   * Logout the current user.
   */
  fun logout()

  /** Data */

  /**
   * Get a list of potential employee.
   * @return list of employee.
   */
  fun preEmployee(callback: (List<*>) -> Unit)

  /**
   * Get a list of relationships between the user and flatmate / agency.
   * @return list of relationships.
   */
  fun potentialFlatmateTypes(callback: (List<*>) -> Unit)

  /**
   * Get a list of rental house types.
   * @return list of house types.
   */
  fun demandHouseType(callback: (List<*>) -> Unit)

  /**
   * Get a list of rental points.
   * @return list of rental points.
   */
  fun demandPoint(callback: (List<*>) -> Unit)

  /**
   * Get a list of paperwork.
   * @return list of paperwork.
   */
  fun paperWork(callback: (List<*>) -> Unit)

  /**
   * Get a list of country/area.
   */
  fun country(callback: (List<*>) -> Unit)

  /**
   * Get a list of jobs.
   */
  fun job(callback: (List<*>) -> Unit)

  /**
   * Get a list of rental house models.
   * @return list of rental house models.
   */
  fun potentialHouseModel(callback: (List<*>) -> Unit)

  /**
   * Get a list of rental house states.
   * @return list of rental house states.
   */
  fun potentialHouseState(callback: (List<*>) -> Unit)

  /**
   * Get a list of banks.
   * @return list of banks.
   */
  fun bank(callback: (List<*>) -> Unit)

  /**
   * Get a list of cities.
   * @return list of cities.
   */
  fun cities(callback: (List<*>) -> Unit)

  /** Demo code */
  /**
   * Return a list of local media information.
   */
  fun getLocalMedias(callback: (List<*>) -> Unit)

  /** Print */
  /**
   * Print a list of transactions using the app. Sub class is responsible for handling the data.
   */
  fun printTransation(source: String, billList: String, callback: (Boolean) -> Unit)

  /** PackageInfo */
  /**
   * The app package name.
   * @return the package name.
   */
  fun bundleIdentifier(callback: (String) -> Unit)
}
