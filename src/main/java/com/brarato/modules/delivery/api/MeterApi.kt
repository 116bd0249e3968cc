/*
 * Declares the Retrofit calls for meter handover: the meter list for a house, room and biz type, a
 * check posted before submitting, and the reading logs for one meter. Each call is a suspend
 * function, so it must run inside a coroutine.
 */
package com.brarato.modules.delivery.api

import com.google.gson.JsonElement
import com.brarato.ext.format
import com.brarato.modules.contract_tenant.bean.MeterList
import com.brarato.modules.meter.service.entity.MeterReadInfo
import com.brarato.service.entity.response.CommonResponse
import java.util.Date
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The readLogs date defaults are computed again on each call, so together they cover the device's
 * current day from 00:00:00 to 23:59:59. With offset 0 and limit 1 the call asks for one record
 * only.
 */
interface MeterApi {
    /**
     * 交割表计列表
     */
    @GET("delivery-meter-list")
    suspend fun meterList(@Query("houseId") houseId: Int, @Query("roomId") roomId: Int, @Query("bizType") bizType: Int): MeterList

    /**
     * 提交前交割验证
     */
    @POST("contract/pro-delivery-check")
    suspend fun check(@Body json: JsonElement): ResponseBody

    /**
     * 读数记录，默认取当天
     */
    @GET("inteligent/read-logs")
    suspend fun readLogs(@Query("deviceType") deviceType: Int,
                         @Query("meterId") meterId: Int,
                         @Query("startDate") startDate: String = "${Date().format("yyyy-MM-dd")} 00:00:00",
                         @Query("endDate") endDate: String = "${Date().format("yyyy-MM-dd")} 23:59:59",
                         @Query("offset") offset: Int = 0,
                         @Query("limit") limit: Int = 1,
    ): CommonResponse<MeterReadInfo>
}
