/*
 * Declares Retrofit HTTP endpoints for the current user, company, permissions, preferences,
 * departments, employees, settings and posts. Retrofit generates the implementation at runtime.
 * Most methods are suspend functions that return the decoded body directly, so they must be called
 * from a coroutine. modifyPsw instead returns an RxJava Observable that makes no request until it
 * is subscribed. All paths are relative, so the host comes from the base URL that Retrofit is
 * built with.
 */
package com.brarato.modules.usercenter.service

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.service.entity.response.DepartLevel
import com.brarato.service.entity.response.Employee
import com.brarato.service.entity.response.PermissionResponse
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.SettingItem
import com.brarato.service.entity.response.User
import com.brarato.service.entity.response.UserInfoResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {

    /**
     * The user id segment is fixed at 0 in the path. Only searchKey varies, and it is sent as a
     * query parameter.
     */
    @GET("users/0/auto_employee")
    suspend fun getEmployee(@Query("searchKey") searchKey: String): CommonResponse<Employee>

    @GET("users/curr-user")
    suspend fun userInfo(): UserInfoResponse


    /**
     * FormUrlEncoded turns each map entry into a form field of the request body.
     * JvmSuppressWildcards keeps the value type as plain Any, because Retrofit rejects the
     * wildcard type Kotlin would otherwise emit.
     */
    @FormUrlEncoded
    @POST("sys/reset_password")
    fun modifyPsw(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<User>

    /**
     * Returns the raw ResponseBody, so the response is not run through a converter.
     */
    @POST("sys/logout")
    suspend fun logout(): ResponseBody


    @GET("users/curr-company")
    suspend fun companyInfo(): CompanyInfoResponse


    @GET("users/pmsion-info")
    suspend fun permissionCode(): PermissionResponse


    @GET("users/preferences")
    suspend fun getPreferences(): PreferencesResponse

    /**
     * The departments the user may see, level by level, employees as the last nodes.
     */
    @GET("departments/department-level-list")
    suspend fun getDepartLevel(): List<List<DepartLevel>>

    /**
     * Like getDepartLevel, but the whole company.
     */
    @GET("departments/department-level-list?noLimit=1")
    suspend fun getDepartLevelWithNoLimit(): List<List<DepartLevel>>

    @GET("users/pmsion-info")
    suspend fun getPermissionCodes(): PermissionResponse

    @GET("employees/employee-list")
    suspend fun getEmployees(): List<Employee>

    @GET("company-setting/setting-items")
    suspend fun getSettingItems(): List<SettingItem>

    @GET("posts/post-employee-list")
    suspend fun getPostEmployees(): List<List<PostEmployeeResponse>>
}
