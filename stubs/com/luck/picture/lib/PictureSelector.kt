// Stand-in for com.luck.picture.lib.PictureSelector (PictureSelector library: the camera and gallery
// picker, a device). No camera or gallery here: what the "user" picks is what a test or a run has put
// in PictureSelector.picks beforehand (LocalMedia entries naming existing files).
package com.luck.picture.lib

import android.app.Activity

class PictureSelector private constructor(private val activity: Activity) {

    /** Camera: hands back the first waiting pick of the requested kind. */
    fun openCamera(chooseMode: Int): PictureSelectionModel = PictureSelectionModel(chooseMode, true)

    /** Gallery: hands back the waiting picks of the requested kind, up to the select limit. */
    fun openGallery(chooseMode: Int): PictureSelectionModel = PictureSelectionModel(chooseMode, false)

    companion object {
        /**
         * The media the next camera shot or gallery pick returns; entries handed back are removed.
         * Nothing suitable waiting means the user cancelled.
         */
        @JvmField
        val picks: MutableList<com.luck.picture.lib.entity.LocalMedia> = mutableListOf()

        @JvmStatic
        fun create(activity: Activity): PictureSelector = PictureSelector(activity)
    }
}
