/*
 * Connects a Flutter method channel to native media features. Incoming calls are dispatched by
 * method name to handlers that pick or capture media, preview it, save it, or resume uploads, and
 * each handler answers through the call's result. Handlers read untyped argument maps, turn media
 * maps into FaradayMedia, and act on the current Faraday activity. Native code sends messages the
 * other way through startUpload and notifyProgress. register must run first, since the channel
 * stays null until then and outgoing messages are skipped.
 */
package faraday.bridge

import android.app.Activity
import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Build
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.Loading
import com.brarato.ext.save
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.image.ImageManager
import com.brarato.utils.openCamera
import com.brarato.utils.pickMedia as pickMediaUtil
import faraday.pushFlutter
import faraday.utils.FaradayMedia
import faraday.utils.MediaPreviewer
import faraday.utils.saveMedia
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MediaChannel : MethodChannel.MethodCallHandler {
    /**
     * Null until register runs; calling register again replaces it, so outgoing messages go to the
     * latest messenger.
     */
    private var channel: MethodChannel? = null

    fun register(messenger: BinaryMessenger) {
        // 注册并监听channel：flutter_reborn/media
        channel = MethodChannel(messenger, "flutter_reborn/media")
        channel!!.setMethodCallHandler(this)
    }

    fun previewImage(
        context: Context, medias: List<FaradayMedia>,
        initIndex: Int,
        callback: ((Int, FaradayMedia) -> Unit)? = null
    ) {
        // initIndex must lie in 0 until medias.size, or this lookup throws.
        val selectMedia = medias[initIndex]
        // A video at initIndex opens alone in the Flutter video page, and the callback is not
        // used.
        if (selectMedia.isVideo) {
            previewVideo(context, selectMedia)
            return
        }
        if (callback == null) {
            MediaPreviewer(context, medias, initIndex).show()
        } else {
            MediaPreviewer(
                context, medias, initIndex
            ).show {
                // Each entry reported by the previewer pairs a media index with its FaradayMedia.
                it.forEach { kv ->
                    callback(kv.key, kv.value)
                }
            }
        }
    }

    fun previewVideo(context: Context, media: FaradayMedia) {
        // The remote url is preferred over the local path; with neither, an empty string is
        // passed.
        context.pushFlutter(
            FlutterRoute.VideoPreviewPage(
                media.url ?: media.path ?: "",
                "",
                true,
                true
            )
        )
    }

    fun startUpload(keys: List<String>) {
        // A fresh MainScope coroutine sends the channel message on the main thread, whichever
        // thread the caller is on.
        MainScope().launch {
            uploadKeys(keys)
        }
    }

    fun notifyProgress(key: String, progress: Double?, result: Boolean?) {
        MainScope().launch {
            notifyProgressAsync(key, progress, result)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each handler replies once through result.success; an unknown method name gets
        // notImplemented.
        when (call.method) {
            "pick_media" -> pickMedia(call.arguments) {
                result.success(it)
            }

            "upload" -> upload(call.arguments) {
                result.success(it)
            }

            "preview" -> preview(call.arguments) {
                result.success(it)
            }

            "save" -> save(call.arguments) {
                result.success(it)
            }

            "re_upload" -> reUpload(call.arguments) {
                result.success(it)
            }

            else -> result.notImplemented()
        }
    }

    private fun preview(arguments: Any, callback: (HashMap<Int, HashMap<String, Any?>>) -> Unit) {
        val ctx = Faraday.currentActivity ?: return
        val args = arguments as? Map<*, *> ?: return
        // Arguments must be a string-keyed map with no null values; if any check fails, the method
        // returns before calling back.
        if (!(args.keys.all { it is String } && args.values.all { it != null })) return

        val medias = (args["medias"] as? List<*>) ?: return
        if (!medias.all { it is Map<*, *> }) return

        val editable = (args["editable"] as Boolean)
        val initIndex = args["initIndex"] as Int

        val allMedias = medias.map {
            FaradayMedia.fromFlutter(it as Map<*, *>)
        }


        // Read-only previews reply at once with an empty map.
        if (!editable) {
            MediaPreviewer(ctx, allMedias, initIndex).show()
            callback(hashMapOf())
            return
        }

        MediaPreviewer(
            ctx, allMedias, initIndex
        ).show {
            val result = hashMapOf<Int, HashMap<String, Any?>>()
            for (item in it) {
                // item.value is a FaradayMedia; its value is the map form sent to Flutter under
                // that media's index.
                result[item.key] = item.value.value
            }
            callback(result)
        }
    }

    private fun upload(arguments: Any, callback: (HashMap<String, Boolean>) -> Unit) {
        val medias =
            (arguments as? List<*>)?.takeIf { it.all { it1 -> it1 is Map<*, *> } }


        val allMedias = medias?.map {
            FaradayMedia.fromFlutter(it as Map<*, *>)
        }
        ImageManager.uploadMedias(allMedias, callback)
    }

    private fun reUpload(arguments: Any, callback: (Boolean) -> Unit) {
        val args = arguments as? Map<*, *> ?: return
        if (!(args.keys.all { it is String } && args.values.all { it != null })) return

        val upload = (args["upload"] as Boolean)


        // true resumes pending uploads and replies true; false clears the backup.
        if (upload) {
            ImageManager.reUpload()
            callback(true)
        } else {
            ImageManager.clearBackup()
        }

    }

    private fun save(args: Any, callback: (Boolean) -> Unit) {
        val ctx = Faraday.currentActivity ?: return
        val map = args as? Map<*, *>
        // A malformed map still gets an answer, false; only a missing activity returns silently.
        if (map == null || !(map.keys.all { it is String } && map.values.all { it != null })) {
            callback(false)
            return
        }

        // The whole argument map describes the single media to save.
        val media = FaradayMedia.fromFlutter(map)

        ctx.saveMedia(media, callback)
    }

    private fun pickMedia(
        arguments: Any,
        callback: (List<HashMap<String, Any?>>) -> Unit
    ) {
        val ctx = Faraday.currentActivity ?: return
        val args = arguments as? Map<*, *> ?: return
        if (!(args.keys.all { it is String } && args.values.all { it != null })) return

        val onlyVideo = (args["onlyVideo"] as Boolean)
        val maxCount = args["maxCount"] as Int
        val allowRecordVideo = (args["allowRecordVideo"] as Boolean)
        val allowTakePhoto = (args["allowTakePhoto"] as Boolean)
        // A maxCount of 0 shows a toast and opens nothing.
        if (maxCount == 0) {
            toast("已达到最大图片数量限制！")
            return
        }
        // The camera takes precedence: if either capture flag is set, the gallery is not opened
        // and onlyVideo and maxCount are ignored; only allowRecordVideo is passed on.
        if (allowRecordVideo || allowTakePhoto) {
            ctx.openCamera(
                allowRecordVideo,
            ) {
                onMediaPicked(
                    ctx,
                    it,
                    callback
                )
            }
            return
        }

        ctx.pickMediaUtil(
            maxCount = maxCount,
            video = onlyVideo,
        ) {
            onMediaPicked(
                ctx, it, callback
            )
        }
    }

    private fun onMediaPicked(
        context: Activity,
        pathList: List<String>,
        callback: (List<HashMap<String, Any?>>) -> Unit
    ) {
        // The loading dialog and the callback run on the main thread, while localMedia, including
        // frame extraction, runs on the IO dispatcher.
        MainScope().launch {
            val dialog = Loading.show(context)
            val result: List<HashMap<String, Any?>> = withContext(Dispatchers.IO) {
                // 不能在主线程中执行耗时操作
                pathList.map { localMedia(it).value }
            }
            dialog.dismiss()

            callback(result)

        }
    }

    private fun localMedia(path: String): FaradayMedia {
        // The type is chosen by the lower-cased extension alone: "clip.MP4" becomes a video, while
        // "movie.mov" or a name with no dot goes to the image branch.
        when (path.substringAfterLast(".").lowercase(Locale.getDefault())) {
            "mp4" -> {
                val media = FaradayMedia.Video.local(path)
                media.set("thumbnail", videoThumb(path))
                return media
            }

            else -> {
                val media = FaradayMedia.Image.local(null, path)
                // fileName is the text after the last slash, for example /sdcard/a/b.jpg gives
                // b.jpg.
                media.set("fileName", path.substringAfterLast("/"))
                media.set("extName", "png")
                return media
            }
        }
    }

    private fun videoThumb(path: String): FaradayMedia {
        val mediaRetriever = MediaMetadataRetriever()
        mediaRetriever.setDataSource(path)
        // On API 28 and up, frame index 10 is tried first, falling back to frameAtTime if that
        // throws; older versions use only frameAtTime.
        val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            kotlin.runCatching {
                mediaRetriever.getFrameAtIndex(10)
            }.getOrElse {
                mediaRetriever.frameAtTime
            }
        } else {
            mediaRetriever.frameAtTime
        }

        // The file goes in the app's external cache dir, named with the current milliseconds plus
        // ".png".
        val thumbFile = File(
            AppProvider.context.externalCacheDir,
            "${System.currentTimeMillis()}.png"
        )

        frame?.save(thumbFile)

        return FaradayMedia.Image.local(null, thumbFile.path)
    }

    /**
     * Tells Flutter which media keys have started uploading.
     */
    private fun uploadKeys(keys: List<String>) {
        // Nothing is sent if register has not run.
        channel?.invokeMethod("upload_keys", keys)
    }

    /**
     * Tells Flutter the progress (0..1) of one upload, or its result once it has finished.
     */
    private fun notifyProgressAsync(key: String, progress: Double?, result: Boolean?) {
        // Flutter receives a map with key, progress and result, where progress or result may be
        // null.
        channel?.invokeMethod(
            "upload_progress",
            hashMapOf("key" to key, "progress" to progress, "result" to result)
        )
    }
}
