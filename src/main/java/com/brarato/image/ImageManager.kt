/*
 * Uploads FaradayMedia items with a shared Qiniu UploadManager and reports each item's progress
 * and result through MediaChannel. Callers hand over a list directly or inside a form map.
 * uploadMedias then records the local items in backup, announces their keys and fetches an upload
 * token over Net. It uploads every item concurrently on IO coroutines and passes a key-to-success
 * map to an optional callback on the main thread. Successful uploads leave backup, so reUpload
 * retries only local items not yet confirmed.
 */
package com.brarato.image

import com.google.gson.Gson
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.tencent.bugly.crashreport.CrashReport
import com.brarato.base.context.AppProvider
import com.brarato.net.Net
import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

object ImageManager {

    /**
     * Local media from the latest uploadMedias call that have not yet succeeded; each call
     * replaces the list, and notifyResult removes entries while holding a lock on this object.
     */
    private var backup: ArrayList<FaradayMedia>? = null

    private val uploadManager = UploadManager(
        Configuration.Builder()
            .useConcurrentResumeUpload(true)
            .concurrentTaskCount(10)
            .build()
    )

    /**
     * The progress listener forwards each key's percentage to MediaChannel with a null result
     * flag.
     */
    private val options = UploadOptions(null, null, false, { key, percent ->
        MediaChannel.notifyProgress(key, percent, null)
    }, null)

    /**
     * Uploads the media list stored under [tag] and replaces it in [values]:
     * 2 = JSON of the extras, 3 = name of the first media, 4 = JSON of the names, otherwise the extras list.
     */
    @Suppress("UNCHECKED_CAST")
    fun uploadFormImage(tag: String, prefix: String, values: MutableMap<String, Any?>, encodeType: Int = 1) {
        // If the entry is missing, is not a list, or holds any element that is not a FaradayMedia,
        // the method returns and leaves values unchanged; an empty list passes the check.
        val images = (values[tag] as? List<*>)
            ?.takeIf { list -> list.all { it is FaradayMedia } }
            ?.let { list -> (list as List<FaradayMedia>).map { it.copyPrefix(prefix) } }
            ?: return
        // uploadMedias only launches the work, so values is rewritten from the prefixed copies
        // before any upload has finished.
        uploadMedias(images)
        when (encodeType) {
            2 -> values[tag] = Gson().toJson(images.map { it.extras })
            // An empty media list yields an empty name here.
            3 -> values[tag] = images.firstOrNull()?.get("name") ?: ""
            4 -> values[tag] = Gson().toJson(images.map { it["name"] })
            else -> values[tag] = images.map { it.extras }
        }
    }

    /**
     * Returns the extras of the prefixed copies at once, while the uploads go on in the
     * background.
     */
    fun uploadAsync(prefix: String, images: List<FaradayMedia>): List<Map<String, Any?>> {
        val scopeMedias = images.map { it.copyPrefix(prefix) }
        uploadMedias(scopeMedias)
        return scopeMedias.map { it.extras }
    }

    fun uploadMedias(medias: List<FaradayMedia>?, callback: ((HashMap<String, Boolean>) -> Unit)? = null) {
        if (medias == null) return

        // The coroutine belongs to no caller's scope, so it outlives whatever started it.
        GlobalScope.launch(Dispatchers.IO) {

            val originKeys = notifyFlutter(medias)
            // With no local media, the callback is not invoked at all.
            if (originKeys.isEmpty()) return@launch

            val token = getToken()

            // Without a token, every announced key is reported to MediaChannel as failed and
            // mapped to false.
            if (token == null) {
                val result = HashMap<String, Boolean>()
                originKeys.forEach {
                    MediaChannel.notifyProgress(it, null, false)
                    result[it] = false
                }
                withContext(Dispatchers.Main) {
                    callback?.invoke(result)
                }
                return@launch
            }

            // Remote items also get a task, but it reports success without uploading.
            val tasks = medias.map {
                async {
                    uploadMedia(token, it)
                }
            }

            // If two media share a key, toMap keeps the later pair.
            val result = HashMap(tasks.map { it.await() }.toMap())

            withContext(Dispatchers.Main) {
                callback?.invoke(result)
            }
        }

    }

    /**
     * Return key,isUploadSuccess
     */
    private suspend fun uploadMedia(token: String, media: FaradayMedia): Pair<String, Boolean> {
        // url wins over name; url "a.jpg" with name "b" gives the key "a.jpg".
        val key = media["url"] as? String ?: media["name"] as? String
        require(key != null) {
            "Media key is null! Please check Media#ext,both url and name are null"
        }
        if (media.isRemote) return key to true
        val isUploadSuccess = media.upload(key, token)
        notifyResult(media, key, isUploadSuccess)
        return key to isUploadSuccess
    }

    private suspend fun getToken(): String? {
        return try {
            Net.jsonRetrofit
                .create(ImageApi::class.java)
                .getToken()
                .uptoken
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Suspends until the Qiniu completion handler resumes it with info.isOK.
     */
    private suspend fun FaradayMedia.upload(key: String, token: String) =
        suspendCancellableCoroutine<Boolean> { continuation ->
            if (isObject) {
                uploadManager.put(obj, key, token, { _, info, _ ->
                    continuation.resume(info.isOK)
                }, options)
                CrashReport.postCatchedException(Exception("Media is Object"))
            } else {
                uploadManager.put(path, key, token, { _, info, _ ->
                    continuation.resume(info.isOK)
                }, options)
            }
        }

    /**
     * Return origin key
     */
    private fun notifyFlutter(medias: List<FaradayMedia>): List<String> {
        // Only local media are backed up and announced, and findKey also rejects an empty key.
        backup = ArrayList(medias.filter { it.isLocal })
        if (backup!!.isEmpty()) return emptyList()
        val keys = backup!!.map { it.findKey() }
        MediaChannel.startUpload(keys)
        return keys
    }

    private fun notifyResult(media: FaradayMedia, key: String, isOK: Boolean) {
        // Uploads finish on concurrent coroutines, so removal from the shared list is
        // synchronized.
        if (isOK) synchronized(this) { backup?.remove(media) }
        MediaChannel.notifyProgress(key, null, isOK)
    }

    fun reUpload(){
        if (backup.isNullOrEmpty()) return
        // The list is copied first because clearBackup empties the very list that backup points
        // to.
        val medias = ArrayList<FaradayMedia>(backup!!)
        clearBackup()
        uploadMedias(medias)
    }

    fun clearBackup(){
        backup?.clear()
        backup = null
    }

    private fun FaradayMedia.findKey(): String {
        val key = this["url"] as? String ?: this["name"] as? String
        require(!key.isNullOrEmpty()) {
            "Media key is null! Please check Media#ext,both url and name are null"
        }
        return key
    }

    /**
     * Compresses the file with Luban and falls back to the original file if compression throws.
     */
    private fun File.shrink(): File = try {
        Luban.with(AppProvider.context).load(this).get(path)
    } catch (e: Throwable) {
        this
    }

}
