/*
 * Full-width dialog that shows one image, either a drawable resource or a URL loaded with Glide,
 * over a darker 0.8 dim. Tapping the image or outside it closes the dialog.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import com.bumptech.glide.Glide
import com.brarato.base.R
import kotlinx.android.synthetic.main.dialog_image.*

class ImageDialog(context: Context) : BaseDialog(context) {

    private var imgRes: Int = 0
    private var imgUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image)
        setCanceledOnTouchOutside(true)
        imgView.setOnClickListener { dismiss() }

        // 0 means no resource was given. If both a resource and a URL were set, the resource is
        // applied first and Glide then loads into the same view.
        if (imgRes != 0) {
            imgView.setImageResource(imgRes)
        }

        if (imgUrl.isNotEmpty()) {
            Glide.with(context)
                .load(imgUrl)
                .into(imgView)
        }
    }

    override fun alpha(): Float = 0.8f

    fun show(res: Int) {
        this.imgRes = res
        show()
    }

    fun show(url: String) {
        this.imgUrl = url
        show()
    }
}
