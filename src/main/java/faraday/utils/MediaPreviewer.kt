package faraday.utils

import android.content.Context
import faraday.bridge.FlutterRoute
import faraday.pushFlutter

/**
 * 媒体预览：打开 Flutter 的 media_previewer 页面，从 initIndex 开始浏览 medias。
 */
class MediaPreviewer(
    private val context: Context,
    private val medias: List<FaradayMedia>,
    private val initIndex: Int
) {

    /**
     * Preview only; nothing can be edited.
     */
    fun show() {
        context.pushFlutter(FlutterRoute.MediaPreviewer(medias.map { it.value }, initIndex, false))
    }

    /**
     * Editable preview. When the page pops with a result, [onEdited] gets the edited medias keyed by
     * their index in [medias]; the page returns them in the map form of FaradayMedia.value.
     */
    fun show(onEdited: (Map<Int, FaradayMedia>) -> Unit) {
        context.pushFlutter<HashMap<*, *>>(
            FlutterRoute.MediaPreviewer(medias.map { it.value }, initIndex, true)
        ) { result ->
            val edited = LinkedHashMap<Int, FaradayMedia>()
            result.forEach { (index, value) ->
                val map = value as? Map<*, *> ?: return@forEach
                @Suppress("UNCHECKED_CAST")
                edited[(index as Number).toInt()] = FaradayMedia.fromFlutter(map as Map<String, Any?>)
            }
            onEdited(edited)
        }
    }
}
