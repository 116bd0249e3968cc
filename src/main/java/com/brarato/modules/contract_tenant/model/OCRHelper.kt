package com.brarato.modules.contract_tenant.model

import android.app.Activity
import com.brarato.service.entity.response.OutputInfo
import com.brarato.utils.openCamera
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 拍摄身份证并识别。
 *
 * Stand-in for the ID-card recognition service, which is not part of this app: the photo comes
 * from the camera as usual and is returned as it is, and no text is recognised from it (empty name,
 * no number), so the user fills both in by hand.
 */
object OCRHelper {

    class Result(val info: OutputInfo, val file: File)

    /**
     * Suspends until a photo is taken; if the camera is cancelled it does not resume.
     */
    suspend fun takeOCR(activity: Activity): Result =
        suspendCancellableCoroutine { continuation ->
            activity.openCamera(false) { paths ->
                val path = paths.firstOrNull() ?: return@openCamera
                continuation.resume(Result(OutputInfo(), File(path)))
            }
        }
}
