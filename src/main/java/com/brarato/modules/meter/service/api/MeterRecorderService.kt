/*
 * Retrofit endpoints for meter reading look up filters and records, submit readings in a batch,
 * change a meter, delete pending bills and fetch device read logs. Results come wrapped in
 * PageResult or CommonResponse, or as a raw body. Map bodies and query maps carry
 * @JvmSuppressWildcards so that Retrofit sees a plain Map of Any values rather than a wildcard
 * type.
 */
package com.brarato.modules.meter.service.api

import com.brarato.modules.meter.service.entity.MeterFilter
import com.brarato.modules.meter.service.entity.MeterReadInfo
import com.brarato.modules.meter.service.entity.MeterRecord
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.entity.MeterSubmit
import com.brarato.modules.meter.service.entity.MeterTypeResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.PageResult

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Calls that return an Observable do nothing until subscribed, while the suspend calls run when
 * awaited. readLogs pages with an offset of 0 and a limit of 10 when callers omit them.
 * getMeterType fixes status=1 in its path. changeMeter's body map admits null values.
 */
interface MeterRecorderService {
    //获取筛选的信息
    @GET("costrecords/{estateId}")
    fun getFilterInfo(@Path("estateId") id: Int): Observable<MeterFilter>

    //获取抄表记录
    @GET("costrecords")
    fun meterRecorderInfo(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<PageResult<MeterRecorderInfo>>

    //查询抄表结果
    @GET("cost-record-list/{id}")
    fun costRecordList(@Path("id") id: Int): Observable<CommonResponse<MeterRecord>>


    // 查询抄表用的类型
    @GET("cost_types?status=1")
    fun getMeterType(): Observable<CommonResponse<MeterTypeResponse>>

    /**
     * Sends several readings in one request. As a suspend call it returns the parsed response or
     * throws on a failed response.
     */
    @POST("cost_records/batch")
    suspend fun meterRecorder(@Body params: Map<String, @JvmSuppressWildcards Any>): CommonResponse<MeterSubmit>

    /**删除账单*/
    @POST("delete/record/pending/generation/bills")
    fun deleteBill(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    /**换表*/
    @POST("cost_records/change-cost")
    suspend fun changeMeter(@Body map: Map<String, @JvmSuppressWildcards Any?>): ResponseBody

    /**抄表记录*/
    @GET("inteligent/read-logs")
    fun readLogs(
        @Query("deviceType") deviceType: Int,
        @Query("meterId") meterId: Int,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 10
    ): Observable<CommonResponse<MeterReadInfo>>
}
