package com.brarato.service.api

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The lookup tables (cities, banks, id card types ...) that Settings copies into LitePal.
 */
interface SettingsService {

    /**
     * One hash per settings key; a key whose hash changed is fetched again.
     */
    @GET("commons/settings_hash_list")
    suspend fun settingsHasHList(): Map<String, String>

    /**
     * The settings of the given keys, sent as typeList=key1&typeList=key2..., keyed by key.
     */
    @GET("commons/settings_list")
    suspend fun getSettingsList(@Query("typeList") keys: List<String>): Map<String, Any>

    /**
     * The areas of the given cities with their roads: cityId -> (areaId -> {name, distinctList: roadId -> name}).
     */
    @GET("commons/city_area_list")
    suspend fun getCityAreas(@Query("cityIds") cityIds: List<String>): Map<String, Any?>
}
