// Stand-in for com.luck.picture.lib.config.PictureMimeType (PictureSelector library): the kinds a
// picker is opened for, and the MP4 MIME condition.
package com.luck.picture.lib.config

object PictureMimeType {
    @JvmStatic
    fun ofImage(): Int = 1

    @JvmStatic
    fun ofVideo(): Int = 2

    @JvmStatic
    fun ofMP4(): String = "video/mp4"
}
