package com.brarato.modules.approval.service

import com.brarato.modules.approval.service.entity.response.ApprovalMeter
import com.brarato.modules.approval.service.entity.response.MeterPaymentId
import com.brarato.service.entity.response.PageResult

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Meter reading approval: the readings whose bills wait for approval, passing them, and a reading
 * record's bill and voiding.
 */
interface ApprovalMeterApi {
    /** 待审批的抄表（分页） */
    @GET("cost_records/approvals")
    fun approvalMeters(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<PageResult<ApprovalMeter>>

    /** 审批通过 {ids: [...]} */
    @POST("cost_records/approvals")
    suspend fun approve(@Body params: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 抄表记录生成的账单 */
    @GET("cost_records/{id}/payment")
    suspend fun getPaymentId(@Path("id") id: Int): MeterPaymentId

    /** 作废抄表记录（连同其账单） */
    @POST("cost_records/{id}/repeal")
    suspend fun deleteMeterRecord(@Path("id") id: Int): ResponseBody
}
