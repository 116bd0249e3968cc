/*
 * Declares the Retrofit endpoints for houses: house and contract-list search, house and room
 * status actions, post employees, building and house creation, and rent price lookup. The first
 * two return RxJava Observables for subscribing callers. The rest are suspend functions that
 * return the parsed body directly to a coroutine and throw on failure.
 */
package com.brarato.modules.house.service.api

import com.brarato.modules.house.service.entity.response.HouseStatusInfoRep
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.CreateBuildingResponse
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.service.entity.response.SearchHouseResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface HouseService {
    @GET("users/0/auto_houselist")
    fun search(@Query("searchType") searchType: Int, @Query("searchKey") searchKey: String): Observable<CommonResponse<SearchHouseResponse>>

    @GET("users/0/auto_contractlist")
    fun searcByBillType(@Query("billType") billType: Int, @Query("searchKey") searchKey: String): Observable<CommonResponse<SearchHouseResponse>>


    @PUT("houses/{houseId}/action-change")
    suspend fun actionChangeHouse(@Path(value = "houseId") houseId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): HouseStatusInfoRep

    @PUT("rooms/{roomId}/action-change")
    suspend fun actionChangeRoom(@Path(value = "roomId") roomId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): HouseStatusInfoRep

    @GET("posts/post-employee-list")
    suspend fun getPostEmployees(): List<List<PostEmployeeResponse>>

    /**
     * Values are Any?, so null entries may be put in the map; whether they appear in the request
     * depends on the converter.
     */
    @POST("buildings")
    suspend fun createBuilding(@Body parameter: Map<String, @JvmSuppressWildcards Any?>): CreateBuildingResponse

    @POST("houses")
    suspend fun create(@Body parameter: Map<String, @JvmSuppressWildcards Any?>): CreateHouseResponse

    @GET("rent-prices")
    suspend fun getRentPrice(@Query("houseId") houseId: Int, @Query("roomId") roomId: Int): RentPriceResponse

    /**
     * Same path and queries as search, offered as a suspend call that returns the CommonResponse
     * wrapper without an Observable.
     */
    @GET("users/0/auto_houselist")
    suspend fun searchHouse(@Query("searchType") searchType: Int, @Query("searchKey") searchKey: String): CommonResponse<SearchHouseResponse>
}
