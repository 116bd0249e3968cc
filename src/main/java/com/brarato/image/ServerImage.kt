/*
 * An image record that can travel in intents as Parcelable or Serializable. It is also its own
 * Gson deserializer through @JsonAdapter. Deserializing fills a blank name, fileName or extName
 * from the other fields.
 */
package com.brarato.image

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.brarato.ext.getString
import java.io.Serializable
import java.lang.reflect.Type

@JsonAdapter(ServerImage::class)
class ServerImage private constructor() : Parcelable, Serializable, JsonDeserializer<ServerImage> {
    /**
     * Setting name also overwrites url, so url must be assigned after name wherever both are set.
     */
    var name: String? = null
        set(value) {
            field = value
            url = value
        }

    private var url: String? = null

    var fileName: String? = null

    var extName: String? = null

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ServerImage {
        return ServerImage().also { image ->
            val jsonObject = json.asJsonObject
            image.name = jsonObject.getString("name")
            // Comes after name, so the JSON url replaces the copy the name setter just made.
            image.url = jsonObject.getString("url")
            image.fileName = jsonObject.getString("fileName")
            image.extName = jsonObject.getString("extName")
            // Example: with no name and url "a/b.jpg", name and url become "a/b.jpg", fileName
            // becomes "a/b.jpg" and extName becomes "jpg". A name without a dot yields the whole
            // name as extName.
            if (image.name.isNullOrEmpty()) {
                if (image.url.isNullOrEmpty().not()) {
                    image.name = image.url
                }
            }
            if (image.fileName.isNullOrEmpty()) {
                image.fileName = image.name
            }
            if (image.extName.isNullOrEmpty()) {
                image.extName = image.name?.substringAfterLast(".")
            }
        }
    }

    constructor(
        extName: String?,
        fileName: String?,
        name: String?
    ) : this() {
        this.extName = extName
        this.fileName = fileName
        this.name = name
        this.url = name
    }

    /**
     * Fields are read in the order writeToParcel writes them. url comes last so it replaces the
     * value copied in by the name setter.
     */
    constructor(parcel: Parcel) : this() {
        extName = parcel.readString()
        fileName = parcel.readString()
        name = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(extName)
        parcel.writeString(fileName)
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates the parcel creator through this static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<ServerImage> {
        override fun createFromParcel(parcel: Parcel): ServerImage {
            return ServerImage(parcel)
        }

        override fun newArray(size: Int): Array<ServerImage?> {
            return arrayOfNulls(size)
        }
    }
}
