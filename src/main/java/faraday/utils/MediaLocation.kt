/*
 * Records where a media item lives: in-memory bytes, a local path or a URL. It can also expose
 * these as a map. A URL makes the location remote. Otherwise it counts as local, and as an object
 * location when bytes are present.
 */
package faraday.utils

import java.io.Serializable

class MediaLocation(
    val obj: ByteArray?,
    val path: String?,
    val url: String?,
) : Serializable {
    val isRemote get() = url != null
    val isLocal get() = !isRemote
    val isObject get() = (isLocal && obj != null)

    /**
     * Only non-null fields are added, so the map holds between zero and three keys.
     */
    val value: HashMap<String, Any>
        get() = hashMapOf<String, Any>().also {
            if (obj != null) {
                it["obj"] = obj
            }
            if (path != null) {
                it["path"] = path
            }
            if (url != null) {
                it["url"] = url
            }
        }

    companion object {
        fun local(obj: ByteArray?, localPath: String?) =
            MediaLocation(obj, localPath, null)

        fun obj(obj: ByteArray) =
            local(obj = obj, localPath = null)

        fun path(localPath: String) =
            local(null, localPath)

        fun remote(url: String): MediaLocation {
            // relative names are resolved against the static file host
            val location = if (!url.startsWith("http")) {
                "https://static.cdn.example/$url"
            } else { url }
            return MediaLocation(null, null, location)
        }

        /**
         * A null map, absent keys or values of the wrong type give null fields, which yields a
         * local location holding no data.
         */
        fun convertLocation(value: Map<String, Any?>?): MediaLocation {
            return MediaLocation(
                value?.get("obj") as? ByteArray,
                value?.get("path") as? String,
                value?.get("url") as? String
            )
        }
    }
}
