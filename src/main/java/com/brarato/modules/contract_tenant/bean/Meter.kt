/*
 * Models a utility meter and serves as its own Gson deserializer. deserialize reads each field
 * with defaults, fills in a display name from the numeric type when none is sent, and parses an
 * image list that may arrive as a JSON array or as a string holding one. Read-only properties turn
 * the stored flags into prepaid, smart and common checks.
 */
package com.brarato.modules.contract_tenant.bean

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.brarato.ext.GsonType
import com.brarato.ext.getFloat
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.image.ServerImage
import java.io.Serializable
import java.lang.reflect.Type

/**
 * Gson routes Meter parsing through deserialize, which builds a fresh Meter rather than filling
 * the adapter instance.
 */
@JsonAdapter(Meter::class)
class Meter : JsonDeserializer<Meter>, Serializable {
    /**
     * 几个常用类型
     */
    var commonType = 0
    var meterId = 0

    /**
     * 智能表标识，1表明是智能表
     */
    var inteligentFlag = 0

    /**
     * 表底数
     */
    var feeMeter: Float? = null

    /**
     * 付费类型0：预付费，其他后付费
     */
    var paymentMode: Int = 0

    /**
     * 1冷水表 2电表 3煤气表 4热水表
     */
    var type = 0
    var typeId = 0
    var meterTypeName = ""
    var remark: String? = null
    var images: List<ServerImage>? = null
    /**
     * A paymentMode of 0 gives the prepaid label and any other value gives postpaid, consistent
     * with isPrePay.
     */
    val desc: String
        get() = if (paymentMode == 0) "预付费" else "后付费"
    val isSmart: Boolean
        get() = inteligentFlag == 1
    val isCommon: Boolean
        get() = commonType == 1
    val isPrePay: Boolean
        get() = paymentMode == 0

    /**
     * Integer fields fall back to 0 and meterTypeName to "" when the getters return null, while
     * feeMeter and remark stay null. This means an absent number cannot be told apart from a real
     * 0.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Meter {
        val meter = Meter()
        val jsonObject = json.asJsonObject
        meter.meterTypeName = jsonObject.getString("meterTypeName") ?: ""
        meter.commonType = jsonObject.getInt("commonType") ?: 0
        meter.meterId = jsonObject.getInt("meterId") ?: 0
        meter.inteligentFlag = jsonObject.getInt("inteligentFlag") ?: 0
        meter.feeMeter = jsonObject.getFloat("feeMeter")
        meter.paymentMode = jsonObject.getInt("paymentMode") ?: 0
        meter.type = jsonObject.getInt("type") ?: 0
        meter.typeId = jsonObject.getInt("typeId") ?: 0
        meter.remark = jsonObject.getString("remark")

        // Example: an empty name with type 2 becomes the electricity-meter label. A type outside 1
        // to 4 leaves the name empty.
        if (meter.meterTypeName.isEmpty()) {
            meter.meterTypeName = when (meter.type) {
                1 -> "冷水表"
                2 -> "电表"
                3 -> "煤气表"
                4 -> "热水表"
                else -> ""
            }
        }

        // An array is re-serialised to text so that both forms go through one fromJson call as
        // ArrayList<ServerImage>. A missing "images" key, for which Gson's get returns null, or
        // malformed text ends in the catch block, leaving images null.
        try {
            val images = jsonObject.get("images")
            if (!images.isJsonNull) {
                val result = if (images.isJsonArray) images.toString() else images.asString
                if (result.isNotEmpty()) {
                    val gson = Gson()
                    val photoList = if (result.isEmpty()) {
                        arrayListOf<ServerImage>()
                    } else {
                        gson.fromJson<List<ServerImage>>(
                            result,
                            GsonType(
                                ArrayList::class.java,
                                arrayOf<Type>(ServerImage::class.java)
                            )
                        )
                    }
                    meter.images = photoList
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return meter
    }
}
