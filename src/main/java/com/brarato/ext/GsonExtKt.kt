/*
 * Gson helpers that turn JSON strings into typed objects, lists and maps through reified type
 * arguments and a GsonType parameterized type, serialize any object, and read nullable fields from
 * a JsonObject. The field getters go through isNull, so an absent key and a JSON null both give
 * null.
 */
package com.brarato.ext

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * T::class.java drops generic arguments, so for a type like List<Foo> the items are read as Gson's
 * default objects, not as Foo.
 */
inline fun <reified T> Gson.fromJson(json: String): T {
    return fromJson(json, T::class.java)
}

inline fun <reified T> Gson.toList(json: String): ArrayList<T> {
    // T must be a concrete class, since Any throws IllegalArgumentException; an empty string
    // returns an empty list without calling Gson.
    if (T::class == Any::class) throw IllegalArgumentException("Generic Type should not be Any!")
    return if (json.isEmpty()) arrayListOf() else fromJson(
        json,
        GsonType(ArrayList::class.java, arrayOf<Type>(T::class.java))
    )
}

inline fun <reified K, reified V> Gson.toMap(json: String): Map<K, V> {
    if (K::class == Any::class) throw IllegalArgumentException("Generic Type should not be Any!")
    if (V::class == Any::class) throw IllegalArgumentException("Generic Type should not be Any!")
    // a Class object is never a Number, so V's own class is used as the value type
    val c = (if ((V::class.java as Any) is Number) Number::class.java else V::class.java)
    return fromJson(json, GsonType(Map::class.java, arrayOf<Type>(K::class.java, c)))
}

fun Any.toJsonString(): String {
    return Gson().toJson(this)
}

/**
 * A String is parsed as JSON text, while any other object is serialized and then parsed back; any
 * exception is printed, and an empty JsonObject is returned in its place.
 */
fun Any.toJsonObject(): JsonObject {
    try {
        val gson = Gson()
        if (this is String) {
            return if (this.isEmpty()) JsonObject()
            else gson.fromJson(this, JsonObject::class.java)
        }
        return gson.fromJson(gson.toJson(this), JsonObject::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        return JsonObject()
    }
}

/**
 * Only the outer brackets are checked, so "{not json}" returns true and a string with leading
 * whitespace returns false.
 */
fun String.isJson(): Boolean {
    val isJsonObject = this.startsWith("{") && this.endsWith("}")
    val isJsonArray = this.startsWith("[") && this.endsWith("]")
    return isJsonObject || isJsonArray
}

fun List<*>.toJsonArray(): JsonArray {
    return Gson().run { fromJson(toJson(this@toJsonArray), JsonArray::class.java) }
}

/**
 * get returns null for an absent key and isNull accepts null, so an absent key and a JSON null
 * both give null; a value present but of another kind still throws from the as-accessor.
 */
fun JsonObject.getJsonObject(key: String): JsonObject? = get(key).let { if (it.isNull()) null else it.asJsonObject }

fun JsonObject.getJsonArray(key: String): JsonArray? = get(key).let { if (it.isNull()) null else it.asJsonArray }

fun JsonObject.getString(key: String): String? = get(key).let { if (it.isNull()) null else it.asString }

fun JsonObject.getInt(key: String): Int? = get(key).let { if (it.isNull()) null else it.asInt }

fun JsonObject.getBoolean(key: String): Boolean? = get(key).let { if (it.isNull()) null else it.asBoolean }

fun JsonObject.getFloat(key: String): Float? = get(key).let { if (it.isNull()) null else it.asFloat }

fun JsonObject.getLong(key: String): Long? = get(key).let { if (it.isNull()) null else it.asLong }

fun JsonObject.getDouble(key: String): Double? = get(key).let { if (it.isNull()) null else it.asDouble }

fun JsonElement?.isNull(): Boolean {
    return this == null || this.isJsonNull
}
