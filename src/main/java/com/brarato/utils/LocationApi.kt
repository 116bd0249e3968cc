/*
 * Fills Configs.city once from an IP-based location lookup, and returns at once if a city is
 * already stored. Otherwise it requests the location on the IO dispatcher and parses the JSON
 * reply into a string map. It stores the city only when status is "1", and any exception is
 * swallowed, so city stays empty and the next call tries again.
 */
package com.brarato.utils

import com.google.gson.Gson
import com.brarato.base.cache.Configs
import com.brarato.ext.GsonType
import com.brarato.net.Environment
import com.brarato.net.Net
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LocationApi {
    fun getLocation() {
        if (Configs.city.isNotEmpty())
            return

        GlobalScope.launch(Dispatchers.IO) {
            try {
            val url = "${Environment.locationHost}v3/ip?key=YOUR_AMAP_KEY"
            val string = Net.requestGet(url).string()
            val responseMap = Gson().fromJson<Map<String, String>>(string, GsonType(Map::class.java, String::class.java, String::class.java))

            val status = responseMap["status"]
            val city = responseMap["city"]

            if (status == "1") {
                // Removes every "市" character from the city, and a missing city is stored as an
                // empty string.
                Configs.city = city?.replace("市", "") ?: ""
            }
            } catch (e: Exception) {
            }
        }
    }
}
