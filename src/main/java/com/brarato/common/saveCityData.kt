/*
 * Replaces the stored CityData rows with the cities under citylist when that key is listed in
 * settingsListKey, then passes the parsed list on to updateCityList.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.CityData
import org.litepal.LitePal

suspend fun Settings.saveCityData(settingsListKey: List<String>, settings: Map<String, Any>) {
    if ("citylist" in settingsListKey) {
        // Existing rows are deleted before parsing, so a citylist value that is not a list of maps
        // leaves the table empty and updateCityList receives null.
        LitePal.deleteAll(CityData::class.java)
        val citylist = (settings["citylist"] as? List<*>)
            ?.takeIf { it.all { element -> element is Map<*, *> } }
            ?.let { rawList ->
                @Suppress("UNCHECKED_CAST")
                rawList as List<Map<String, Any>>
            }

        citylist?.map { item ->
            CityData().apply {
                chName = optString(item["chName"])
                enName = optString(item["enName"])
                cityId = optString(item["id"])
                name = optString(item["name"])
                parentId = optInt(item["parentId"])
            }
        }?.let { saveSQL(it) }
        updateCityList(citylist)
    }
}
