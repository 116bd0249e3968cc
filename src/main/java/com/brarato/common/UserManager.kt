/*
 * Keeps per-user settings fetched from the server in memory and in one SharedPreferences file per
 * data set, and answers queries from them. Permission codes, preferences, employees, department
 * and post lists, and setting items are each held in a nullable field. Each getter fills its field
 * on first use from the stored JSON. refreshRequests starts one background request per data set;
 * each request stores the response and then replaces the field. logout clears both layers. The
 * contract, fee and account helpers filter parts of the preference object, so preferences must be
 * stored or fetched before they are called.
 */
package com.brarato.common

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.brarato.App
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.utils.clearPref
import com.brarato.base.widget.dialog.Loading
import com.brarato.ext.GsonType
import com.brarato.ext.toJsonString
import com.brarato.modules.usercenter.service.UserService
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import com.brarato.push.MixPush
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.CycleModel
import com.brarato.service.entity.response.DepartLevel
import com.brarato.service.entity.response.Employee
import com.brarato.service.entity.response.PermissionResponse
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.SettingItem
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.litepal.LitePal

object UserManager {

    /**
     * Each constant is used both as the SharedPreferences file name and as the only entry key
     * inside that file.
     */
    private const val SP_EMPLOYEES = "sp_employees"
    private const val SP_SETTING_ITEM = "sp_settingItem"
    private const val SP_DEPART_LEVEL = "sp_departLevel"
    private const val SP_POST_EMPLOYEE = "sp_post_employee"
    private const val SP_PERMISSION = "sp_permissionCodes"
    private const val SP_PREFERENCE = "sp_preference"
    private const val SP_DEPART_NO_LIMIT = "sp_depart_no_limit"

    private fun getPrefs(fileName: String): SharedPreferences =
        App.instance.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    private inline fun <reified T : Any> readFile(key: String): T? {
        // A missing entry reads as the empty string, and Gson returns null for empty input. The
        // caller's field then stays null, so the read is tried again on the next call.
        return Gson().fromJson(getPrefs(key).getString(key, "")!!, T::class.java)
    }

    private inline fun <reified T : Any> readList(key: String): List<T> {
        val json = getPrefs(key).getString(key, "")!!
        val gson = Gson()
        // Fails fast when T is Any, since the list type built below uses T as its element type.
        require(T::class.java != Any::class.java) { "Generic Type should not be Any!" }
        // An absent entry gives a new empty list without calling Gson.
        return if (json.isEmpty()) {
            arrayListOf()
        } else {
            // The parameterized ArrayList<T> type makes Gson build elements of class T rather than
            // generic maps.
            gson.fromJson<ArrayList<T>>(json, GsonType(ArrayList::class.java, arrayOf<Type>(T::class.java)))
        }
    }

    /**
     * Unlike readList, an empty string is not checked here; a null result from Gson falls back to
     * an empty list.
     */
    private inline fun <reified T : Any> readTwoList(key: String): List<List<T>> {
        val json = getPrefs(key).getString(key, "")!!
        // ArrayList<ArrayList<T>>
        val itemType = GsonType(ArrayList::class.java, arrayOf<Type>(T::class.java))
        // Wrapping the item type again gives the outer list type, so a stored [[x,y],[z]] becomes
        // two inner lists of sizes 2 and 1.
        val listType = GsonType(ArrayList::class.java, arrayOf<Type>(itemType))
        return Gson().fromJson<List<List<T>>?>(json, listType) ?: emptyList()
    }

    internal fun writeFile(content: Any?, fileName: String) {
        // A null value is ignored, so an earlier stored copy survives. Otherwise the JSON is saved
        // with apply, which writes to disk asynchronously.
        if (content == null) {
            return
        }
        getPrefs(fileName).edit().putString(fileName, content.toJsonString()).apply()
    }

    /**
     * Passes each key above to clearPref. The in-memory fields are untouched here, which is why
     * logout resets them separately.
     */
    internal fun deleteFiles() {
        clearPref(SP_PERMISSION)   //权限码
        clearPref(SP_PREFERENCE)   //个性化数据配置实体
        clearPref(SP_EMPLOYEES)    //雇员信息
        clearPref(SP_SETTING_ITEM) //设置项实体
        clearPref(SP_DEPART_LEVEL) //部门与职务
        clearPref(SP_POST_EMPLOYEE) //部门与雇员
        clearPref(SP_DEPART_NO_LIMIT)
    }

    /**
     * 权限码
     */
    private fun readPermissionCodes(): PermissionResponse? {
        // The result is kept after the first non-null read. A null read leaves the field null, so
        // storage is read again next time.
        if (permissionCodes == null) {
            permissionCodes = readFile(SP_PERMISSION)
        }
        return permissionCodes
    }

    /**
     * Also set directly by refreshPermissionCode and reset by logout.
     */
    private var permissionCodes: PermissionResponse? = null

    fun hasPermission(permission: String): Boolean {
        // Holding SUPER grants every permission. A missing response or missing code list gives
        // false.
        return readPermissionCodes()?.codeList?.run { contains("SUPER") || contains(permission) } == true
    }

    fun discountPermission(): Int {
        // Returns 0 when no permission response is available.
        return readPermissionCodes()?.discountType ?: 0
    }

    fun isSuperPermission(): Boolean {
        return readPermissionCodes()?.codeList?.contains("SUPER") == true
    }

    fun getPermissionCodes(): List<String> {
        return readPermissionCodes()?.codeList ?: emptyList()
    }

    fun isOpenContractFixed(isOwner: Boolean): Boolean {
        // True only for a non-owner when fmSpanFixed is 1 and the user is not a super master. It
        // throws through getPreference when no preference is stored.
        return !isOwner && getPreference().contractCheck.fmSpanFixed == 1 && !UserCache.isSuperMaster()
    }

    /**
     * 个性化配置信息
     */
    fun getPreference(): PreferencesResponse {
        if (preference == null) {
            preference = readFile(SP_PREFERENCE)
        }
        // Unlike the list getters, a missing preference is not replaced by a default.
        // requireNotNull throws IllegalArgumentException with the message asking the user to log
        // in again.
        return requireNotNull(preference) { "获取配置信息失败，请重新登录！" }
    }

    /**
     * The JvmName on the getter stops it from clashing on the JVM with getPreference(), which has
     * the same name and no parameters.
     */
    @get:JvmName("cachedPreference") var preference: PreferencesResponse? = null

    /**
     * 雇员信息
     */
    fun getEmployees(): List<Employee> {
        if (employees == null) {
            employees = readList(SP_EMPLOYEES)
        }
        return employees ?: emptyList()
    }

    private var employees: List<Employee>? = null

    /**
     * 部门职务
     */
    fun getDepartLevel(): List<List<DepartLevel>> {
        if (departLevel == null) {
            departLevel = readTwoList(SP_DEPART_LEVEL)
        }
        return departLevel ?: emptyList()
    }

    private var departLevel: List<List<DepartLevel>>? = null

    /**
     * 部门列表(不获取部门限制）
     */
    fun getDepartLevelWithNoLimit(): List<List<DepartLevel>> {
        if (departNoLimit == null) {
            departNoLimit = readTwoList(SP_DEPART_NO_LIMIT)
        }
        return departNoLimit ?: emptyList()
    }

    private var departNoLimit: List<List<DepartLevel>>? = null

    /**
     * 部门雇员信息
     */
    fun getPostEmployees(): List<List<PostEmployeeResponse>> {
        if (postEmployees == null) {
            postEmployees = readTwoList(SP_POST_EMPLOYEE)
        }
        return postEmployees ?: emptyList()
    }

    private var postEmployees: List<List<PostEmployeeResponse>>? = null

    /**
     * 设置项列表
     */
    fun getSettingItems(): List<SettingItem> {
        if (settingItems == null) {
            settingItems = readList(SP_SETTING_ITEM)
        }
        return settingItems ?: emptyList()
    }

    private var settingItems: List<SettingItem>? = null

    fun getDefaultEmployee(): Employee? {
        return getEmployees().run {
            // Prefers the employee whose id matches the cached employeeId and falls back to the
            // first one. An empty list gives null.
            find { it.employeeId == UserCache.employeeId } ?: firstOrNull()
        }
    }

    /**
     * Each refresh below runs in its own coroutine without waiting for the others, so results
     * arrive in any order. Getters called meanwhile still see the older values.
     */
    fun refreshRequests() {
        MixPush.register(App.instance)
        refreshPermissionCode()
        refreshEmployee()
        refreshDepartLevel()
        refreshSettingItem()
        refreshPostEmployee()
        refreshDepartWithNoLimit()
        refreshPreferences()
        Settings().refresh()
    }

    private fun load(block: suspend CoroutineScope.() -> Unit) {
        // GlobalScope ties the requests to no screen, so they keep running after the caller is
        // gone. A failed request goes to NetErrorHandler before anything is written, so the field
        // and the file keep their old values.
        GlobalScope.launch(Dispatchers.IO + NetErrorHandler, block = block)
    }

    private fun refreshPreferences() {
        load {
            val result = Net.jsonRetrofit.create(UserService::class.java).getPreferences()
            // The response is stored before the field is replaced; every refresh method below
            // follows this same order.
            writeFile(result, SP_PREFERENCE)
            preference = result
        }
    }

    private fun refreshDepartLevel() {
        load {
            val result = Net.jsonRetrofit.create(UserService::class.java).getDepartLevel()
            writeFile(result, SP_DEPART_LEVEL)
            departLevel = result
        }
    }

    private fun refreshDepartWithNoLimit() {
        load {
            val result = Net.jsonRetrofit.create(UserService::class.java).getDepartLevelWithNoLimit()
            writeFile(result, SP_DEPART_NO_LIMIT)
            departNoLimit = result
        }
    }

    private fun refreshPermissionCode() {
        load {
            val result = Net.jsonRetrofit.create(UserService::class.java).getPermissionCodes()
            writeFile(result, SP_PERMISSION)
            permissionCodes = result
        }
    }

    private fun refreshEmployee() {
        load {
            val result = Net.jsonRetrofit.create(UserService::class.java).getEmployees()
            writeFile(result, SP_EMPLOYEES)
            employees = result
        }
    }

    private fun refreshSettingItem() {
        load {
            val result = Net.jsonRetrofit.create(UserService::class.java).getSettingItems()
            writeFile(result, SP_SETTING_ITEM)
            settingItems = result
        }
    }

    private fun refreshPostEmployee() {
        load {
            val result = Net.jsonRetrofit.create(UserService::class.java).getPostEmployees()
            writeFile(result, SP_POST_EMPLOYEE)
            postEmployees = result
        }
    }

    /**
     * The server logout runs first. If it throws, NetErrorHandler gets the error and the chat
     * sign-out, cache clearing and callback are skipped. The loading dialog is dismissed on
     * completion in both cases.
     */
    fun logout(activity: Activity, callback: () -> Unit) {
        val loading = Loading.show(activity)
        MainScope().launch(NetErrorHandler) {
            Net.jsonRetrofit.create(UserService::class.java).logout()
            EMClient.getInstance().logout(true)
            ThemeCache.clear()
            UserCache.clear()
            // Clears the stored preferences and the in-memory fields.
            deleteFiles()
            // Once these are null, the next getter call reads storage again instead of returning
            // data of the user who logged out.
            permissionCodes = null
            preference = null
            employees = null
            departLevel = null
            departNoLimit = null
            postEmployees = null
            settingItems = null
            callback()
        }.invokeOnCompletion { loading.dismiss() }
    }

    /**
     * Owners get flContract and everyone else gets fmContract; the contract list helpers below all
     * go through this choice.
     */
    private fun getContract(isOwner: Boolean): PreferencesResponse.ContractBean {
        return with(getPreference()) {
            if (isOwner) flContract else fmContract
        }
    }

    fun depositList(isOwner: Boolean): List<IdentifiableModel> {
        // Only entries flagged isShow are offered; a missing depositList gives an empty list.
        return getContract(isOwner).depositList?.filter { it.isShow } ?: emptyList()
    }

    fun addFeeList(isOwner: Boolean): List<IdentifiableModel> {
        return getContract(isOwner).addFeeList?.filter { it.isShow } ?: emptyList()
    }

    private fun feeOnFlCycleList(): List<IdentifiableModel> {
        // Built once and then kept. Both cycle lists hold the same eight fixed options rather than
        // values read from preferences.
        if (feeOnFlCycleList == null) {
            feeOnFlCycleList = listOf(
                CycleModel(1, "付1"), CycleModel(2, "付2"), CycleModel(3, "付3"),
                CycleModel(4, "付4"), CycleModel(6, "付6"), CycleModel(12, "付12"),
                CycleModel(13, "随租金付"), CycleModel(14, "一次付清")
            )
        }
        return feeOnFlCycleList ?: emptyList()
    }

    private fun feeOnFmCycleList(): List<IdentifiableModel> {
        if (feeOnFmCycleList == null) {
            feeOnFmCycleList = listOf(
                CycleModel(1, "付1"), CycleModel(2, "付2"), CycleModel(3, "付3"),
                CycleModel(4, "付4"), CycleModel(6, "付6"), CycleModel(12, "付12"),
                CycleModel(13, "随租金付"), CycleModel(14, "一次付清")
            )
        }
        return feeOnFmCycleList ?: emptyList()
    }

    private var feeOnFlCycleList: List<IdentifiableModel>? = null

    private var feeOnFmCycleList: List<IdentifiableModel>? = null

    fun feeOnCycleList(isOwner: Boolean): List<IdentifiableModel> {
        return if (isOwner) feeOnFlCycleList() else feeOnFmCycleList()
    }

    fun getBillCostList(): List<IdentifiableModel> {
        // Keeps only entries with type 0, level 2 and status 1. billList() checks the same three
        // conditions, so both return the same items.
        return getPreference().billList?.filter { it.type == 0 && it.level == 2 && it.status == 1 }
            ?: emptyList()
    }

    fun cycleList(isOwner: Boolean): List<IdentifiableModel> {
        return getContract(isOwner).cycleList?.filter { it.isShow } ?: emptyList()
    }

    fun getDefaultFlCycle(): IdentifiableModel? {
        // Picks the first owner cycle flagged isHobby, whatever its isShow flag; null when none is
        // flagged.
        return getContract(true).cycleList?.firstOrNull { it.isHobby }
    }


    fun advanceList(isOwner: Boolean): List<IdentifiableModel> {
        // advanceList is used without a null check, unlike the other contract lists.
        return getContract(isOwner).advanceList.filter { it.isShow }
    }

    fun getDefaultFlAdvance(): PreferencesResponse.AdvanceListBean? {
        return getContract(true).advanceList.firstOrNull { it.isHobby }
    }

    fun receTypeList(isOwner: Boolean): List<IdentifiableModel> {
        // Owners read flReceTypeList and others fmReceTypeList. A missing receType or list gives
        // an empty result.
        return getPreference().receType?.run { if (isOwner) flReceTypeList else fmReceTypeList }
            ?.filter { it.isShow } ?: emptyList()
    }

    fun getDefaultRaceType(isOwner: Boolean): IdentifiableModel? {
        // Uses the same owner choice as receTypeList, but returns the first isHobby entry without
        // the isShow filter.
        return getPreference().receType?.run { if (isOwner) flReceTypeList else fmReceTypeList }
            ?.firstOrNull { it.isHobby }
    }

    fun billList(): List<IdentifiableModel> {
        return getPreference().billList?.filter { it.status == 1 && it.type == 0 && it.level == 2 }
            ?: emptyList()
    }

    fun accounts(): List<Feature> {
        // Uses the same status, type and level conditions as billList, applied to the account
        // list.
        return getPreference().accountList?.filter { it.status == 1 && it.type == 0 && it.level == 2 }
            ?: emptyList()
    }

    fun getDefaultCity(): CityData? {
        // Looks up the local LitePal table by the city id from the preferences and returns the
        // first match, or null if there is none.
        return LitePal.where("cityId = ?", getPreference().comm?.cityId?.toString())
            .findFirst(CityData::class.java)
    }

    fun renterSource(): List<Feature> {
        // Only sources with status 1 are kept, with no type or level condition.
        return getPreference().appRenterSource?.filter { it.status == 1 } ?: emptyList()
    }

}
