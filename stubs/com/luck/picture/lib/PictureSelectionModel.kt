// Stand-in for com.luck.picture.lib.PictureSelectionModel (PictureSelector library): the picker
// options. Crop and editor options are taken and ignored (no picker UI); the kind (image/video),
// the MIME conditions and the select limits decide what comes back from PictureSelector.picks.
package com.luck.picture.lib

import android.os.Handler
import android.os.Looper
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class PictureSelectionModel internal constructor(
    private val chooseMode: Int,
    private val camera: Boolean
) {
    private var mimeTypes: List<String> = emptyList()
    private var maxSelectNum = 9
    private var maxVideoSelectNum = 1

    fun imageEngine(engine: ImageEngine) = this
    fun isEnableCrop(enable: Boolean) = this
    fun isDragFrame(enable: Boolean) = this
    fun freeStyleCropEnabled(enable: Boolean) = this
    fun isEditorImage(enable: Boolean) = this
    fun isCropDragSmoothToCenter(enable: Boolean) = this
    fun showCropFrame(show: Boolean) = this
    fun showCropGrid(show: Boolean) = this
    fun rotateEnabled(enable: Boolean) = this
    fun isMultipleSkipCrop(skip: Boolean) = this

    fun queryMimeTypeConditions(vararg mimeTypes: String) = apply { this.mimeTypes = mimeTypes.toList() }
    fun maxSelectNum(num: Int) = apply { maxSelectNum = num }
    fun maxVideoSelectNum(num: Int) = apply { maxVideoSelectNum = num }

    /** The result arrives later on the main thread, as it does when the picker page closes. */
    fun forResult(listener: OnResultCallbackListener<LocalMedia>) {
        val limit = when {
            camera -> 1
            chooseMode == PictureMimeType.ofVideo() -> maxVideoSelectNum
            else -> maxSelectNum
        }
        val result = PictureSelector.picks.filter { fits(it) }.take(limit).toMutableList()
        PictureSelector.picks.removeAll(result)
        Handler(Looper.getMainLooper()).post {
            if (result.isEmpty()) listener.onCancel() else listener.onResult(result)
        }
    }

    private fun fits(media: LocalMedia): Boolean {
        val kind = when (chooseMode) {
            PictureMimeType.ofImage() -> media.mimeType.startsWith("image/")
            PictureMimeType.ofVideo() -> media.mimeType.startsWith("video/")
            else -> true
        }
        return kind && (mimeTypes.isEmpty() || media.mimeType in mimeTypes)
    }
}
