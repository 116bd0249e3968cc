/*
 * Retrofit endpoints under house-potentials/{id}, each returning an RxJava Observable. They read a
 * lead and its follow-ups, add a follow-up, edit the lead and change its source type.
 */
package com.brarato.modules.customer.service.api

import com.brarato.modules.customer.service.bean.FollowUpInfoResponse
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.service.entity.response.CommonResponse
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Landlord leads (房源开发) and their follow-ups.
 */
interface HouseDevelopService {

    @GET("house-potentials/{id}")
    fun houseDevelopInfo(@Path("id") id: Int): Observable<HouseDevelopInfo>

    /**
     * Follow-ups come wrapped in CommonResponse, and the presenter reads its data field.
     */
    @GET("house-potentials/{id}/follows")
    fun follows(@Path("id") id: Int): Observable<CommonResponse<FollowUpInfoResponse>>

    @POST("house-potentials/{id}/follows")
    fun followUp(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<JsonObject>

    @PUT("house-potentials/{id}")
    fun edit(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<JsonObject>

    /** 放弃 a lead of one's own, or 转为私房 a public one. */
    @PUT("house-potentials/{id}/source-type")
    fun changeSourceType(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<JsonObject>
}
