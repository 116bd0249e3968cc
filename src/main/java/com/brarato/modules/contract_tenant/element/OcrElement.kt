/*
 * Builds a form element with a title and a scan button that runs OCR on a captured image, uploads
 * the image and passes the recognized info plus a server image reference to a registered callback.
 * The auth flag decides whether the button shows, and reloadAuth redraws the element after
 * changing it. Register onScan before the button is tapped, or the result is dropped.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.onClick
import com.brarato.ext.setTintColor
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.image.ImageManager
import com.brarato.image.ServerImage
import com.brarato.modules.contract_tenant.model.OCRHelper
import com.brarato.net.network
import com.brarato.service.entity.response.OutputInfo

import faraday.utils.FaradayMedia

class OcrElement(private var auth: Boolean) : Element<String>(KEY) {
    private var onScan: ((OutputInfo, ServerImage) -> Unit)? = null

    init {
        layoutId = R.layout.element_ocr
        title = "承租人信息"
        decoration = false
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt: TextView = helper.itemView.findViewById(R.id.titleTxt)
        titleTxt.text = title
        val ocrBtn: ImageView = helper.itemView.findViewById(R.id.ocrBtn)
        ocrBtn.setTintColor()
        // The button is hidden while auth is true.
        ocrBtn.setVisible(!auth)
        ocrBtn.onClick { takeOcr() }
    }

    fun onScan(onScan: (OutputInfo, ServerImage) -> Unit) = apply {
        this.onScan = onScan
    }

    fun reloadAuth(auth: Boolean) {
        this.auth = auth
        reload()
    }

    private fun takeOcr() {
        // Assumes the element's context is a FragmentActivity, otherwise the cast throws.
        val activity = context as FragmentActivity
        activity.network {
            val result = OCRHelper.takeOCR(activity)
            val file = result.file
            // first() throws if fromServer yields no media.
            val showcase = FaradayMedia.fromServer(file.path).first().copyPrefix("certifs_photo").apply {
                ImageManager.uploadMedias(listOf(this))
            }
            val url = showcase["name"] as String
            // For a file named id.jpg this gives extension ".jpg" and name "id.jpg".
            val image = ServerImage("." + file.extension, file.name, url)
            onScan?.invoke(result.info, image)
        }
    }

    companion object {
        const val KEY = "ocr"

        fun get(form: Form): OcrElement? {
            // Null when no element has this tag or it is another type.
            return form.getElementByTag(KEY) as? OcrElement
        }
    }
}
