package com.brarato.modules.meter.service.api

import com.brarato.modules.meter.service.entity.DeviceInfo
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.service.entity.response.BaseEntity
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.LockAuthTypeResponse
import com.brarato.service.entity.response.SlideContentResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Smart devices: the estates and houses that have them, the devices, and door locks'
 * authorizations.
 */
interface DeviceService {
    /** 各房源类型（整租/合租/独栋）有该类设备的数量 */
    @GET("devices/house-count")
    fun geHouseType(@Query("type") type: Int): Observable<HouseCountResponse>

    /** 有该类设备的小区 */
    @GET("devices/estates")
    fun getEstates(@Query("type") type: Int, @Query("bizType") bizType: Int): Observable<CommonResponse<SlideContentResponse>>

    /** 小区里该类的设备 */
    @GET("devices")
    fun getDevices(@Query("type") type: Int, @Query("estateId") estateId: Int, @Query("bizType") bizType: Int): Observable<CommonResponse<DeviceInfo>>

    /** 门锁授权列表 */
    @GET("locks/{lockId}/auths")
    fun getLockAuthorize(@Path("lockId") lockId: Int): Observable<BaseEntity<DeviceLockAuthResponse>>

    /** 删除授权 */
    @DELETE("locks/{lockId}/auths/{authId}")
    fun deleteLockAuth(@Path("lockId") lockId: Int, @Path("authId") authId: Int): Observable<ResponseBody>

    /** 停止授权 */
    @PUT("locks/{lockId}/auths/{authId}/frozen")
    fun frozenLock(@Path("lockId") lockId: Int, @Path("authId") authId: Int): Observable<ResponseBody>

    /** 恢复授权 */
    @PUT("locks/{lockId}/auths/{authId}/unfrozen")
    fun unFrozenLock(@Path("lockId") lockId: Int, @Path("authId") authId: Int): Observable<ResponseBody>

    /** 门锁可用的授权类型 */
    @GET("locks/{lockId}/auth-types")
    fun lockAuthType(@Path("lockId") lockId: Long): Observable<LockAuthTypeResponse>

    /** 新增授权 */
    @POST("locks/{lockId}/auths")
    fun addLockAuth(@Path("lockId") lockId: Long, @Body values: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>

    /** 编辑授权 */
    @PUT("locks/{lockId}/auths/{authId}")
    fun updateAuthLock(@Path("lockId") lockId: Long, @Path("authId") authId: Long, @Body values: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>
}
