/*
 * Gives the picture selector its image loading by handing each URL and target view to Glide.
 */
package com.brarato.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * 相册/相机选择器的图片加载，使用 Glide。
 */
object Glide4Engine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
