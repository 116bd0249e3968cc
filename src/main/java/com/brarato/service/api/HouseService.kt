package com.brarato.service.api

import com.brarato.ext.getInt
import com.brarato.net.Net
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Status actions on a house or a room (lock, maintenance ...): the house module's action-change
 * endpoints, "houses/{houseId}" or "rooms/{roomId}".
 */
interface HouseService {

    @PUT("{target}/{id}/action-change")
    suspend fun actionChange(
        @Path("target") target: String,
        @Path("id") id: Int,
        @Body map: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject

    companion object {
        /**
         * bizType 2 acts on the house json's room (roomId), any other on its house (houseId).
         */
        suspend fun houseAction(bizType: Int, house: JsonObject, map: Map<String, Any?>): JsonObject {
            val api = Net.jsonRetrofit.create(HouseService::class.java)
            return if (bizType == 2) {
                api.actionChange("rooms", house.getInt("roomId") ?: 0, map)
            } else {
                api.actionChange("houses", house.getInt("houseId") ?: 0, map)
            }
        }
    }
}
