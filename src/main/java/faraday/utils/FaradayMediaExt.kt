/*
 * Converts server image records into FaradayMedia and back, and saves a media item to the device
 * inside requireSaveImage's block. toMedia picks the media kind from the name's suffix and copies
 * the record's fields under named keys. convertToServerImage reads those same keys back from a
 * map.
 */
package faraday.utils

import android.content.Context
import android.graphics.BitmapFactory
import com.brarato.ext.requireSaveImage
import com.brarato.ext.save
import com.brarato.image.ServerImage
import com.brarato.utils.simpleDownload

/**
 * Throws IllegalArgumentException when name is null; a missing fileName or extName becomes an
 * empty string.
 */
fun ServerImage.toMedia(): FaradayMedia =
    requireNotNull(name) {
        "ServerImage name is null"
    }.let {
        // The suffix match ignores case, so "report.PDF" becomes a PDF, and a name ending in
        // neither pdf nor mp4 is treated as an image.
        if (it.endsWith("pdf", true)) {
            FaradayMedia.PDF.remote(it)
        } else if (it.endsWith("mp4", true)) {
            FaradayMedia.Video.remote(it)
        } else {
            FaradayMedia.Image.remote(it)
        }.put(
            "name" to it,
            "url" to it,
            "fileName" to (fileName.orEmpty()),
            "extName" to (extName.orEmpty())
        )
    }

fun Map<String, Any?>.convertToServerImage() = ServerImage(
    this["extName"] as String?,
    this["fileName"] as String?,
    this["name"] as String?
)


fun Context.saveMedia(media: FaradayMedia, callback: (Boolean) -> Unit) {
    requireSaveImage {
        if (media.isRemote) {
            simpleDownload(media.url!!, callback)
        } else if (media.isObject) {
            val bytes = media.obj!!
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            callback(bmp.save())
        } else if (media.isLocal) {
            if (media.isVideo) {
                // TODO: video 暂时不支持
                callback(true)
            } else if (media.isImage) {
                val localPath = media.path
                // An empty or missing path reports failure without trying to decode anything.
                if (localPath.isNullOrEmpty()) {
                    callback(false)
                    return@requireSaveImage
                }

                val bitmap = BitmapFactory.decodeFile(localPath)
                callback(bitmap.save())
            }
        }
    }
}
