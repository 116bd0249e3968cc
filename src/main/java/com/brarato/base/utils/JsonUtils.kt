package com.brarato.base.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonUtils {

    /**
     * The object's fields as Gson writes them (null fields left out), keyed by field name.
     */
    fun objectToMap(any: Any): Map<String, Any> {
        val gson = Gson()
        return gson.fromJson(gson.toJson(any), object : TypeToken<Map<String, Any>>() {}.type)
    }
}
