/*
 * Kotlin extensions for loading, sizing, encoding and saving images. The ImageView helpers load
 * through Glide and show ic_img_failed on error, while loadBitmap loads off the main thread and
 * retries recursively. Size is always measured as the PNG-encoded length (getSize calls getBytes),
 * so reSize re-encodes the bitmap at every check. The resource and MediaStore helpers take their
 * context from AppProvider rather than from a parameter.
 */
package com.brarato.ext

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.brarato.R
import com.brarato.base.context.AppProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun ImageView.loadUrl(url: String?) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

fun ImageView.loadRoundImage(url: String) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(object : ImageViewTarget<Bitmap>(this) {
            // A null resource gives a null drawable, so the view is cleared instead of keeping an
            // older image.
            override fun setResource(resource: Bitmap?) {
                setDrawable(resource?.roundDrawable())
            }
        })
}

// Loads the bitmap on the IO dispatcher, retrying up to `retry` more times on failure.
suspend fun Context.loadBitmap(url: String?, retry: Int = 3): Bitmap? {
    var result = withContext(Dispatchers.IO) {
        // runCatching turns any exception from the blocking get() into null, which triggers the
        // retry below instead of propagating.
        runCatching {
            Glide.with(this@loadBitmap)
                .asBitmap()
                .load(url)
                .submit().get()
        }.getOrNull()
    }

    if (result == null && retry > 0) {
        result = loadBitmap(url, retry - 1)
    }

    return result
}

fun ImageView.loadByte(bytes: ByteArray?, thumbnail: Float = 0.5f) {
    Glide.with(context)
        .load(bytes)
        .thumbnail(thumbnail)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

fun ImageView.loadUri(uri: String?, thumbnail: Float = 0.5f) {
    Glide.with(context)
        .load(uri)
        .thumbnail(thumbnail)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

suspend fun Bitmap.reSize(size: Long): Bitmap {
    // size is in kilobytes, so size 100 gives a limit of 102400 bytes.
    val byteSize = size * 1024
    val currentSize = getSize()
    if (currentSize <= byteSize) {
        return this
    }

    // The ratio is applied to each side, so area shrinks by its square; a 204800-byte image with a
    // 102400 limit gives 0.5, halving width and height. The 0.2 floor caps the first step at one
    // fifth per side.
    var percent = byteSize * 1.0f / currentSize
    percent = if (percent < 0.2f) 0.2f else percent
    var result = Bitmap.createScaledBitmap(this, (width * percent).toInt(), (height * percent).toInt(), true)
    if (result.getSize() <= byteSize) {
        return result
    }

    withContext(Dispatchers.IO) {
        // Each pass trims 10% per side and re-encodes to PNG to measure, which is why the loop
        // runs on the IO dispatcher.
        while (result.getSize() > byteSize) {
            result = Bitmap.createScaledBitmap(result, (result.width * 0.9f).toInt(), (result.height * 0.9f).toInt(), true)
        }
    }

    return result
}

fun Bitmap.getBytes(): ByteArray {
    val outputStream = ByteArrayOutputStream()
    // The quality argument is ignored for PNG, which is lossless.
    compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    val byteArray = outputStream.toByteArray()
    //可以去掉此行，可以不reset
    outputStream.reset()
    outputStream.close()
    return byteArray
}

fun Bitmap.save(file: File): Boolean {
    return try {
        // use closes the stream even when compress throws, and the catch reports the failure as
        // false.
        FileOutputStream(file).use { outputStream ->
            compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
        }
        true
    } catch (e: Throwable) {
        e.printStackTrace()
        false
    }
}

fun Bitmap.save(): Boolean {
    val contentValues = ContentValues()
    val context = AppProvider.context
    // The ContentValues are empty, so no display name or MIME type is set on the new row.
    val insertUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
    if (insertUri == null) {
        return false
    } else {
        val openOutputStream = context.contentResolver.openOutputStream(insertUri) ?: return false
        val result = openOutputStream.use {
            val compressed = compress(Bitmap.CompressFormat.PNG, 100, it)
            it.flush()
            compressed
        }
        // The bitmap is recycled once the stream was opened, so callers must not draw it
        // afterwards; the early false returns leave it usable.
        recycle()
        return result
    }
}

fun Bitmap.drawable(): Drawable {
    return BitmapDrawable(AppProvider.context.resources, this)
}

fun Bitmap.roundDrawable(): Drawable {
    val roundDrawable = RoundedBitmapDrawableFactory.create(AppProvider.context.resources, this)
    roundDrawable.isCircular = true
    return roundDrawable
}

fun ImageView.getBitmap(): Bitmap? {
    return try {
        val drawable = drawable ?: return null

        // A zero or negative intrinsic size has no usable bitmap shape; a negative one would make
        // createBitmap throw, which the catch turns into null.
        if (drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0) return null

        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // Drawing uses the drawable's existing bounds, which this method does not set.
        drawable.draw(canvas)
        bitmap
    } catch (e: Throwable) {
        null
    }
}

fun View.capture(): Bitmap {
    // The view must already be laid out, since a zero width or height makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.TRANSPARENT)
    val canvas = Canvas(bitmap)
    draw(canvas)
    return bitmap
}

fun Bitmap.getSize(): Int {
    // This is the compressed PNG length, not the in-memory byte count, and each call encodes the
    // whole bitmap.
    return this.getBytes().size
}
