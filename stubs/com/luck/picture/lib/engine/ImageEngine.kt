// Stand-in for com.luck.picture.lib.engine.ImageEngine (PictureSelector library): how the picker
// pages would draw a picture (no picker pages here).
package com.luck.picture.lib.engine

import android.content.Context
import android.widget.ImageView

interface ImageEngine {
    fun loadImage(context: Context, url: String, imageView: ImageView)
}
