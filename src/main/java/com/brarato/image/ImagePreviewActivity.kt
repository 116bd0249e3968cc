/*
 * Lets the user review, reorder, remove and add images, then returns the final list as the
 * activity result. The images arrive in the launching intent and seed a lazily built adapter. The
 * adapter ends with a placeholder item that opens the media picker, so new images are inserted
 * before it. Preview edits write back into the adapter. Confirming keeps only the media items,
 * which drops the placeholder.
 */
package com.brarato.image

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordaza.adapter.adapter
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.ext.attachDragHelper
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.utils.showPickMediaPopup
import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia

class ImagePreviewActivity : BaseActivity() {

    private val titleText by lazy {
        intent.getString("title")
    }

    private val maxImageSize by lazy {
        // Falls back to a limit of 6 images when the intent does not supply one.
        intent.getInt("maxImageSize", 6)
    }

    /**
     * Must be filled before the adapter is first touched, because the lazy adapter copies this
     * list once when it is built.
     */
    internal val images = arrayListOf<FaradayMedia>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleTxt).text = titleText
        intent.getParcelableArrayListExtra<FaradayMedia>("images")?.let {
            images.addAll(it)
        }
        findViewById<TextView>(R.id.cancelBtn).onClick {
            onBackPressed()
        }
        findViewById<TextView>(R.id.confirmBtn).onClick {
            onConfirm()
        }
        // This first access builds the lazy adapter, so it has to come after the intent images are
        // added above.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = imageAdapter
        // The drag helper works on the adapter's own data list, so a reorder changes the list that
        // preview and confirm read later.
        findViewById<RecyclerView>(R.id.recyclerView).attachDragHelper(
                imageAdapter, imageAdapter.data
        )
    }

    private val imageAdapter by lazy {
        adapter {
            addType<FaradayMedia>(

                    layoutResId = R.layout.gv_filter_image,
                    bind = { helper, item ->
                        helper.itemView.findViewById<ImageView>(R.id.removeBtn).run {
                            setVisible(true)
                            setOnClickListener {
                                // The position is read at click time, not at bind time, so it
                                // stays correct after earlier removals or drags.
                                remove(helper.bindingAdapterPosition)
                            }
                        }
                        helper.itemView.findViewById<ImageView>(R.id.imageView).run {
                            findViewById<ImageView>(R.id.imageView).let { item.loadTo(it) }
                            onClick {
                                previewImage(helper.bindingAdapterPosition)
                            }
                        }
                    }
            )
            addAll(images)
            // Trailing placeholder item that opens the media picker
            addType<Any>(

                    layoutResId = R.layout.gv_filter_image,
                    bind = { helper, _ ->
                        helper.itemView.findViewById<ImageView>(R.id.removeBtn).run {
                            setVisible(false)
                        }
                        helper.itemView.findViewById<ImageView>(R.id.imageView).run {
                            setImageResource(R.drawable.addimg_1x)
                        }
                        helper.itemView.findViewById<ImageView>(R.id.imageView).setOnClickListener {
                            addImage()
                        }
                    }
            )
            // Added after the images, so it is always the last item when the screen opens.
            add(Any())
        }
    }

    internal fun addImage() {
        // Item count minus the placeholder gives the number of images. For example, 4 images give
        // 5 items, so count is 4, and with a limit of 6 the picker may offer 2 more.
        val count = imageAdapter.itemCount - 1
        val size = maxImageSize - count
        // When no slots are free, show the limit message and do not open the picker.
        if (size <= 0) {
            showError("最多添加${maxImageSize}张照片")
            return
        }
        showPickMediaPopup(
                maxCount = size
        ) {
            val selectImages = it.map { p -> FaradayMedia.Image.local(null, p) }
            // Inserting at index count places the new images just before the placeholder.
            imageAdapter.addAll(selectImages, count)
        }
    }

    internal fun previewImage(position: Int) {
        // Drops the placeholder. Because the placeholder is last, adapter positions of images
        // match indices in this list.
        val images = imageAdapter.data.mapNotNull {
            it as? FaradayMedia
        }
        if (images.isEmpty()) {
            return
        }
        // Edits from the preview replace the item at the returned position, then the whole list is
        // redrawn.
        MediaChannel.previewImage(this, images, position) { p, media ->
            imageAdapter.update(p, media)
            imageAdapter.notifyDataSetChanged()
        }
    }

    override fun buildView() = R.layout.activity_preview_image_layout

    private fun onConfirm() {
        (imageAdapter.data.mapNotNull { it as? FaradayMedia }).let {
            arrayListOf<FaradayMedia>().apply {
                addAll(it)
            }
        }.let {
            Intent().run {
                putExtra("images", it)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
    }
}
