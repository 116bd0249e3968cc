/*
 * A form row holding one image value, shown as a rounded image beside a title. Tapping the title
 * always opens the picker. Tapping the image previews it when a value exists and opens the picker
 * otherwise. Both the picker and the preview write their result back into value.
 */
package com.brarato.ui.form

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.onClick
import com.brarato.ext.setCorner
import com.brarato.form.model.Element
import com.brarato.utils.showPickMediaPopup

import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia

class AvatarElement(tag: String) : Element<FaradayMedia>(tag) {
    init {
        setLayoutId(R.layout.element_avatar)
    }

    override fun convert(helper: BaseViewHolder) {
        val tvName = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val imgAvatar = helper.itemView.findViewById<ImageView>(R.id.headImg)
        tvName.text = title
        imgAvatar.setCorner(22f)
        if (value != null) {
            value?.apply {
                loadTo(imgAvatar)
            }
        } else {
            // Clears the image so a recycled holder does not keep showing the previous row's
            // picture.
            imgAvatar.setImageBitmap(null)
        }

        tvName.onClick(::chooseImage)
        imgAvatar.onClick {
            if (value != null) {
                showBigImage()
            } else {
                chooseImage()
            }
        }
    }

    private fun chooseImage() {
        // Wraps the first picked item as a local FaradayMedia.Image and stores it as the value.
        context.showPickMediaPopup(1) { value = FaradayMedia.Image.local(null, it.first()) }
    }

    private fun showBigImage() {
        // Previews only the current value at index 0; the media returned by the preview replaces
        // the value.
        MediaChannel.previewImage(context, listOf(value!!), 0) { _, media ->
            this.value = media
        }
    }
}
