// Stand-in for com.luck.picture.lib.entity.LocalMedia (PictureSelector library): one picked file.
package com.luck.picture.lib.entity

class LocalMedia @JvmOverloads constructor(
    var realPath: String,
    var mimeType: String = if (realPath.endsWith(".mp4", true)) "video/mp4" else "image/jpeg"
) {
    /** Set when the picture was cropped; cutPath is then the cropped file. */
    var isCut: Boolean = false
    var cutPath: String = ""
}
