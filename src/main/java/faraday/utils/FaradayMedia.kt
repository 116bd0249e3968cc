/*
 * Represents a piece of media (image, video or PDF) as a type, a MediaLocation and a mutable map
 * of extra keys, and converts it to and from the formats the app exchanges. The companion
 * factories build instances from server strings (a JSON object, a JSON array or a bare URL), from
 * Flutter maps and from ServerImage, then record name, url, fileName and extName in the extras.
 * The class is also its own Gson adapter through the JsonAdapter annotation, so Gson reads and
 * writes only those extras. Parceling writes type, location, size and entries, and CREATOR reads
 * them back in that same order.
 */
package faraday.utils

import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.brarato.R
import com.brarato.ext.getString
import com.brarato.ext.isJson
import com.brarato.ext.loadByte
import com.brarato.ext.loadUri
import com.brarato.image.ServerImage
import java.io.Serializable
import java.lang.reflect.Type
import java.util.UUID

@JsonAdapter(FaradayMedia::class)
data class FaradayMedia(
    val type: FaradayMediaType,
    val location: MediaLocation,
    private val ext: HashMap<String, Any?> = hashMapOf()
) : Serializable, Parcelable, JsonDeserializer<FaradayMedia>,
    JsonSerializer<FaradayMedia> {

    /**
     * These flags and values are copied from location once, at construction.
     */
    val isRemote = location.isRemote
    val isLocal = location.isLocal
    val isObject = location.isObject
    val obj = location.obj
    val path = location.path
    val url = location.url
    val isImage = type == FaradayMediaType.IMAGE
    val isVideo = type == FaradayMediaType.VIDEO
    val isPDF = type == FaradayMediaType.PDF

    /**
     * Images are chosen by source in a fixed order: in-memory bytes, then local path, then remote
     * url, so a location with both bytes and a url shows the bytes. PDFs always get a static icon,
     * and videos show only their thumbnail.
     */
    fun loadTo(imageView: ImageView, scale: Float = 0.5f) {
        when (type) {
            FaradayMediaType.IMAGE -> {
                when {
                    isObject -> imageView.loadByte(obj, scale)
                    isLocal -> imageView.loadUri(path, scale)
                    isRemote -> imageView.loadUri(url, scale)
                }
            }
            FaradayMediaType.PDF -> {
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.setImageResource(R.drawable.icon_pdf)
            }
            FaradayMediaType.VIDEO -> {
                // The thumbnail is either a FaradayMedia, handled recursively, or a map shaped
                // like the output of value, where path is preferred over url.
                when (val thumbnail = ext["thumbnail"]) {
                    is FaradayMedia -> thumbnail.loadTo(imageView, scale)
                    else -> {
                        // the thumbnail may also arrive as a plain map keyed by strings
                        (thumbnail as? Map<*, *>)?.takeIf { m -> m.keys.all { it is String } }?.also { map ->
                            val location = (map["location"] as? Map<*, *>)?.takeIf { loc -> loc.keys.all { it is String } }
                            val path = location?.get("path") as? String
                            val url = location?.get("url") as? String
                            imageView.loadUri(path ?: url, scale)
                        }
                    }
                }
            }
        }
    }

    /**
     * Local media gets a fresh generated name written into its extras, and the same instance is
     * changed and returned; remote media is returned untouched. Example: prefix "posts" on a local
     * video gives "posts/<random uuid>.mp4" as name, url and fileName. Because ext is a
     * constructor property, this also changes equals and hashCode.
     */
    fun copyPrefix(namePrefix: String): FaradayMedia {
        if (isRemote) return this
        val extName = when (type) {
            FaradayMediaType.IMAGE -> "png"
            FaradayMediaType.VIDEO -> "mp4"
            FaradayMediaType.PDF -> "pdf"
        }
        val name = "$namePrefix/" + UUID.randomUUID().toString() + "." + extName
        ext["namePrefix"] = namePrefix
        ext["name"] = name
        ext["url"] = name
        ext["fileName"] = name
        ext["extName"] = extName
        return this
    }

    /**
     * A null map is ignored; keys that already exist are overwritten.
     */
    fun put(addition: Map<String, Any?>?): FaradayMedia {
        addition?.also { ext.putAll(it) }
        return this
    }

    fun put(vararg pair: Pair<String, Any?>): FaradayMedia {
        ext.putAll(mapOf(*pair))
        return this
    }

    operator fun get(key: String) = ext[key]

    operator fun set(key: String, value: Any) {
        ext[key] = value
    }

    /**
     * A value of another type gives null rather than a cast exception.
     */
    inline fun <reified T : Any> find(key: String): T? = get(key) as? T

    val extras: Map<String, Any?> get() = ext
    /**
     * Builds a map form with location, the type ordinal and the extras, turning a FaradayMedia
     * thumbnail into its own map form first.
     */
    val value: HashMap<String, Any?>
        get() {
            return hashMapOf<String, Any?>().also {
                it["location"] = location.value
                it["type"] = type.ordinal
                val newExt = ext
                when (val thumbnail = newExt["thumbnail"]) {
                    null -> Unit
                    is FaradayMedia -> newExt["thumbnail"] = thumbnail.value
                }
                it["ext"] = newExt
            }
        }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FaradayMedia? {
        // A url is preferred over name; with neither, the result is null. The type comes from the
        // text after the last dot, so "docs/a.pdf" becomes a PDF, while a string with no dot falls
        // through to an image.
        val jsonElement = json?.asJsonObject ?: return null
        val n = jsonElement.getString("name")
        var remoteImage = jsonElement.getString("url")
        val localImage = jsonElement.getString("fileName")
        if (remoteImage == null) {
            remoteImage = n ?: return null
        }
        val n2 = remoteImage.substringAfterLast(".")
        val remote = remote(remoteImage, n2)
        return remote.put(
            "name" to remoteImage,
            "url" to remoteImage,
            "fileName" to localImage,
            "extName" to n2
        )
    }

    override fun serialize(
        src: FaradayMedia?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // name is preferred over url, and that one key is written under both properties.
        if (src == null) return JsonObject()
        val key = src["name"] as? String ?: src["url"] as? String
        return JsonObject().also {
            it.addProperty("name", key)
            it.addProperty("url", key)
            it.addProperty("fileName", src["fileName"] as? String)
            it.addProperty("extName", src["extName"] as? String)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Every extra value must be a type Parcel.writeValue can write, or parceling fails at runtime.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        out.writeSerializable(location)
        out.writeInt(ext.size)
        extras.forEach {
            out.writeString(it.key)
            out.writeValue(it.value)
        }
    }

    object PDF {
        fun remote(url: String): FaradayMedia = MediaLocation.remote(url)
            .let { FaradayMedia(FaradayMediaType.PDF, it) }
    }

    object Video {
        fun local(localPath: String): FaradayMedia = MediaLocation.path(localPath)
            .let { FaradayMedia(FaradayMediaType.VIDEO, it) }

        fun remote(url: String): FaradayMedia = MediaLocation.remote(url)
            .let { FaradayMedia(FaradayMediaType.VIDEO, it) }
    }

    object Image {
        fun local(image: ByteArray?, imagePath: String?): FaradayMedia =
            MediaLocation.local(image, imagePath)
                .let { FaradayMedia(FaradayMediaType.IMAGE, it) }

        fun remote(url: String): FaradayMedia = MediaLocation.remote(url)
            .let { FaradayMedia(FaradayMediaType.IMAGE, it) }
    }


    companion object {
        /**
         * Any extension other than mp4 or pdf, including an empty one, gives an image.
         */
        private fun remote(url: String, ext: String) = when (ext) {
            "mp4" -> Video.remote(url)
            "pdf" -> PDF.remote(url)
            else -> Image.remote(url).put("name" to url)
        }

        private fun fromURL(url: String): FaradayMedia {
            // The query string is removed before the extension is taken, so "a/b/clip.mp4?t=1"
            // gives "mp4". URLs containing "storage" are treated as local paths for images and
            // videos, but PDFs are always built as remote.
            val ext = url.split("?").first().split(".").last()
            val m = mapOf("extName" to ext, "ext" to ext)
            val media = when {
                !url.contains("storage") -> remote(url, ext)
                ext == "mp4" -> Video.local(url)
                ext == "pdf" -> PDF.remote(url)
                else -> Image.local(null, url)
            }
            return media.put(m)
        }

        private fun fromJSON(obj: JsonObject): FaradayMedia {
            // Missing keys become empty strings, and an empty url ends up as a remote image whose
            // extension is the whole empty string.
            val url = obj.getString("name") ?: obj.getString("url") ?: ""
            val fileName = obj.getString("fileName") ?: ""
            val extName = obj.getString("extName") ?: ""
            return fromURL(url).put(
                "name" to url,
                "url" to url,
                "fileName" to fileName,
                "extName" to extName
            )
        }

        /**
         * Null or empty input gives an empty list; JSON input may give several items, and any
         * other text is read as a single URL.
         */
        fun fromServer(str: String?): List<FaradayMedia> {
            str ?: return emptyList()
            if (str.isEmpty()) return emptyList()
            return if (str.isJson()) {
                fromJsonString(str)
            } else {
                listOf(fromURL(str))
            }
        }

        /**
         * type 0 is an image, 1 a video and 2 a PDF; a url wins over local data. A PDF needs a
         * url, a video without a url needs a path, and any other case fails with
         * IllegalArgumentException. The Flutter extras are merged in only after the media is
         * built.
         */
        fun fromFlutter(value: Map<*, *>): FaradayMedia {
            // only maps keyed by strings are taken over
            @Suppress("UNCHECKED_CAST")
            val ext = (value["ext"] as? Map<*, *>)?.takeIf { m -> m.keys.all { it is String } } as Map<String, Any?>?
            val location = (value["location"] as? Map<*, *>)?.takeIf { m -> m.keys.all { it is String } }
            val obj = location?.get("obj") as? ByteArray
            val path = location?.get("path") as? String
            val url = location?.get("url") as? String
            val media = when (value["type"]) {
                0 -> if (url != null) Image.remote(url) else Image.local(obj, path)
                1 -> if (url != null) Video.remote(url) else path?.let { Video.local(it) }
                2 -> if (url != null) PDF.remote(url) else null
                else -> null
            }
            return requireNotNull(media) { "Unsupported media type or both url and local path is null!" }.also {
                if (ext != null) {
                    it.put(ext)
                }
            }
        }

        /**
         * The result is always a remote image whose url is the server name, with null fields
         * stored as empty strings.
         */
        fun from(serverImage: ServerImage): FaradayMedia {
            val name = serverImage.name ?: ""
            val fileName = serverImage.fileName ?: ""
            val extName = serverImage.extName ?: ""
            return Image.remote(serverImage.name ?: "").put(
                "name" to name,
                "url" to name,
                "fileName" to fileName,
                "extName" to extName
            )
        }

        /**
         * Array elements that are objects go through fromJSON, and the rest are read as URL
         * strings. A JSON value that is neither an object nor an array gives an empty list.
         */
        private fun fromJsonString(jsonStr: String): List<FaradayMedia> = try {
            val jsonElement = JsonParser().parse(jsonStr)
            when {
                jsonElement.isJsonObject -> {
                    listOf(fromJSON(jsonElement.asJsonObject))
                }
                jsonElement.isJsonArray -> {
                    val array = jsonElement.asJsonArray
                    ArrayList<FaradayMedia>().also {
                        array.forEach { element ->
                            when {
                                element.isJsonObject -> it.add(fromJSON(element.asJsonObject))
                                else -> it.add(fromURL(element.asString))
                            }
                        }
                    }
                }
                else -> listOf()
            }
        } catch (e: Exception) {
            // Any parse or conversion error, even in a single array element, discards the whole
            // list.
            listOf()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FaradayMedia> = object : Parcelable.Creator<FaradayMedia> {
            override fun createFromParcel(parcel: Parcel): FaradayMedia {
                // The type is restored by enum name, so renaming a FaradayMediaType constant
                // breaks reading older parcels.
                val type = parcel.readString().let { FaradayMediaType.valueOf(it!!) }
                val location = parcel.readSerializable() as MediaLocation
                val size = parcel.readInt()
                val map = HashMap<String, Any?>(size)
                for (i in 0 until size) {
                    val k = parcel.readString()!!
                    // This class's class loader is used so that the extra values, FaradayMedia
                    // thumbnails among them, can be read back.
                    val v = parcel.readValue(FaradayMedia::class.java.classLoader)
                    map[k] = v
                }
                return FaradayMedia(type, location, map)
            }

            override fun newArray(size: Int): Array<FaradayMedia?> = arrayOfNulls(size)
        }
    }
}
