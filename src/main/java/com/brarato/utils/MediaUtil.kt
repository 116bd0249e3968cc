/*
 * Shows a bottom popup that offers a gallery pick or a camera capture, and wraps a picture
 * selector library so both paths give the caller a list of file paths. showPickMediaPopup builds
 * its rows with itemText, and its two option rows call pickMedia or openCamera and then dismiss
 * the popup. Both of those build a selector inside a require block, add an MP4 condition when
 * video is requested, and map each result to its crop path if it was cut, else to its real path.
 * The host window is dimmed to 0.5 while the popup shows and restored to 1 when it is dismissed.
 */
package com.brarato.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.ext.requireCamera
import com.brarato.ext.requirePickMedia
import com.brarato.ext.setCorner
import com.brarato.ext.setWindowAlpha

fun Context.showPickMediaPopup(maxCount: Int = 1, video: Boolean = false, callback: (List<String>) -> Unit) {
    // The popup is anchored to the activity's decor view and the selectors are created from an
    // Activity, so any other Context throws IllegalArgumentException before anything is built.
    if (this !is Activity) {
        throw IllegalArgumentException("Context.showPickMediaPopup:Context must be Activity!")
    }
    val window = PopupWindow()
    window.width = matchParent()
    window.height = wrapContent()
    window.animationStyle = R.style.AnimFromBottom
    // A background drawable is set so that, together with isOutsideTouchable, a touch outside the
    // popup can dismiss it.
    window.setBackgroundDrawable(ColorDrawable())
    window.isOutsideTouchable = true
    window.isFocusable = true
    window.isTouchable = true
    // This undoes the 0.5 dim applied just before showing, whether the popup was closed by an
    // item, an outside tap or back.
    window.setOnDismissListener {
        setWindowAlpha(1f)
    }

    // The outer column has 16dp side padding and holds the rounded card with the two options, a
    // 10dp spacer, and the separate cancel row.
    val layout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
        setPadding(16.dp, 0, 16.dp, 0)
    }

    val container = LinearLayout(layout.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
        setCorner(this, 10f)
    }.apply {
        addView(itemText("从相册选择") {
            // The picker is started before the popup closes; the callback fires only when a
            // selection completes, never on cancel.
            pickMedia(maxCount, video, callback) //选择图片
            window.dismiss()
        })
        // A 1px strokeLine divider separates the two options inside the card.
        addView(View(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent(), 1)
            setBackgroundResource(R.color.strokeLine)
        })
        addView(itemText("相机拍摄") {
            openCamera(video, callback)
            window.dismiss()
        })
    }

    layout.addView(container)
    layout.addView(View(layout.context).apply {
        layoutParams = LinearLayout.LayoutParams(matchParent(), 10.dp)
    })

    layout.addView(itemText("取消") {
        window.dismiss()
    }.apply {
        setCorner(this, 10f)
    })

    window.contentView = layout
    setWindowAlpha(0.5f)
    // Here this.window is the Activity's own window, not the local PopupWindow; the Activity check
    // above lets the receiver be used as an Activity.
    window.showAtLocation(this.window.decorView, Gravity.BOTTOM, 0, 0)
}

/**
 * Builds a full-width, white, centered row with 16dp vertical padding; the click handler receives
 * the clicked view, which the callers here ignore.
 */
private fun Context.itemText(name: String, onClick: (View) -> Unit) = TextView(this).apply {
    layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
    setBackgroundColor(Color.WHITE)
    setTextColor(findColor(R.color.fontDark))
    setPadding(0, 16.dp, 0, 16.dp)
    gravity = Gravity.CENTER
    text = name
    textSize = 16f
    setOnClickListener(onClick)
}

/**
 * 拍照
 * @receiver Context
 * @param video Boolean
 * @param callback Function1<List<String>, Unit>
 */
fun Context.openCamera(video: Boolean = false, callback: (List<String>) -> Unit) {
    requireCamera {
        val type: Int = if (video) {
            PictureMimeType.ofVideo()
        } else {
            PictureMimeType.ofImage()
        }
        // Unlike showPickMediaPopup there is no check before this cast, so a non-Activity receiver
        // throws ClassCastException.
        val model = PictureSelector.create(this as Activity)
            .openCamera(type)
            .imageEngine(Glide4Engine)
            .isEnableCrop(true)
            .isDragFrame(true)
            .freeStyleCropEnabled(true)
        // For video the capture is further restricted to MP4 on top of the video type.
        if (video) {
            model.queryMimeTypeConditions(PictureMimeType.ofMP4())
        }
        model.forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>) {
                // Null entries are dropped, then each item maps to cutPath when it was cropped and
                // to realPath otherwise, so a cropped photo yields the crop file's path.
                val list = result.filterNotNull().map {
                    if (it.isCut) {
                        it.cutPath
                    } else {
                        it.realPath
                    }
                }
                callback.invoke(list)
            }

            // Cancelling does nothing, so the callback is never invoked with an empty list on
            // cancel.
            override fun onCancel() {

            }
        })
    }
}


/**
 * maxCount caps both the image and the video selection count, and cropping is turned off for
 * gallery picks.
 */
fun Context.pickMedia(maxCount: Int, video: Boolean, callback: (List<String>) -> Unit) {
    requirePickMedia {
        val type: Int = if (video) {
            PictureMimeType.ofVideo()
        } else {
            PictureMimeType.ofImage()
        }
        val multipleSkipCrop = PictureSelector.create(this as Activity)
            .openGallery(type)
            .imageEngine(Glide4Engine)
            .maxSelectNum(maxCount)
            .maxVideoSelectNum(maxCount)
            .isEditorImage(true)
            .isEnableCrop(false)
            .isCropDragSmoothToCenter(true)
            .showCropFrame(true)
            .showCropGrid(true)
            .rotateEnabled(true)
            .isDragFrame(true)
            .freeStyleCropEnabled(true)
            .isMultipleSkipCrop(true)
        if (video) {
            multipleSkipCrop.queryMimeTypeConditions(PictureMimeType.ofMP4())
        }
        multipleSkipCrop
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    val list = result.filterNotNull().map {
                        if (it.isCut) {
                            it.cutPath
                        } else {
                            it.realPath
                        }
                    }
                    callback.invoke(list)
                }

                override fun onCancel() {

                }
            })
    }
}
