/*
 * Retrofit endpoint for a house's share info on one publishing channel, returned as an Observable
 * that the caller subscribes to.
 */
package com.brarato.modules.house.share.service.api

import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface HouseShareApi {
    /**
     * 房源分享信息：房源是否完善、在该渠道是否上架，以及分享内容。
     */
    @GET("houses/{houseId}/share-info")
    fun houseShareInfo(
        @Path("houseId") houseId: Int,
        @Query("roomId") roomId: Int,
        @Query("publishType") publishType: Int
    ): Observable<HouseShareInfoResponse>
}
