package com.brarato.modules.estate

import com.brarato.service.entity.response.CommonResponse
import retrofit2.http.GET

interface EstateApi {

    /**
     * All estates of the company as a tree: city -> area -> estate, each level in areaList.
     */
    @GET("estates/area-estates")
    suspend fun getAllEstates(): List<EstateArea>

    /**
     * Estates that bills can be made for.
     */
    @GET("estates/bill-estates")
    suspend fun getBillEstates(): CommonResponse<Estate>

    /**
     * Estates whose houses have meters to read.
     */
    @GET("estates/meter-estates")
    suspend fun getMeterEstates(): CommonResponse<Estate>
}

/**
 * A node of the estate tree: a city or an area with its children in areaList, or an estate.
 */
class EstateArea(val id: Int, val name: String?, val ename: String, val areaList: List<EstateArea>?)
