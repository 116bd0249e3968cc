/*
 * A form element whose value is a list of FaradayMedia shows those items in a horizontal
 * RecyclerView, and when it is editable the list starts with an "add" tile. convert sets the title
 * and calls initRecyclerView, which chooses between the list and a tip text, attaches the lazily
 * built adapter and loads the current value into it. pickImage, showBigImage and removeImage each
 * change the media, and each one ends by assigning the new list to value. When the add tile is
 * present, every adapter position is one higher than the matching media index.
 */
package com.brarato.ui.form

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.dordaza.adapter.adapter
import com.brarato.R
import com.brarato.base.utils.ext.showError
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.utils.showPickMediaPopup
import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia

class ImageSelectorElement @JvmOverloads constructor(tag: String = "") :
    Element<List<FaradayMedia>>(tag) {

    /**
     * Upper limit on the number of media. pickImage enforces it and also uses it to cap how many
     * items the picker may return.
     */
    private var maxImageSize = 25

    init {
        layoutId = R.layout.element_image_seletor
    }

    /**
     * Setter in builder style that returns this so calls can be chained.
     */
    fun setMaxImageSize(maxImageSize: Int): ImageSelectorElement {
        this.maxImageSize = maxImageSize
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val tvTip = helper.getView<TextView>(R.id.element_tip)
        val recyclerView = helper.getView<RecyclerView>(com.brarato.yiguanjia.R.id.recyclerView)
        helper.setText(R.id.element_title, title)
        initRecyclerView(recyclerView, tvTip)
    }

    /**
     * The adapter is built once, on first access, so isDisabled is read only at that moment to
     * decide whether the add tile is included.
     */
    private val adapter by lazy {
        adapter {
            if (!isDisabled) {
                // Leading placeholder item that opens the image picker
                val addItem = Any()
                addType<Any>(R.layout.element_item_select_add) { helper, _ ->
                    helper.itemView.setOnClickListener {
                        pickImage()
                    }
                }
                add(addItem)
            }
            addType<FaradayMedia>(R.layout.element_item_select_image) { helper, item ->
                val previewImage = helper.containerView?.findViewById<ImageView>(R.id.preview_image)!!
                previewImage.setCorner(4f / 2f)
                item.loadTo(previewImage)
                previewImage.setOnClickListener {
                    // adapterPosition is read when the click happens, not when the item is bound,
                    // so it still matches after earlier items are removed.
                    showBigImage(helper.adapterPosition)
                }
                val removeBtn = helper.containerView?.findViewById<ImageView>(R.id.remove_btn)!!
                // In disabled mode the remove button is hidden, which leaves the media read-only.
                removeBtn.setVisible(!isDisabled)
                removeBtn.setOnClickListener {
                    removeImage(helper.adapterPosition)
                }
            }
        }
    }

    private fun initRecyclerView(recyclerView: RecyclerView, tvTip: TextView) {
        // In disabled mode with no media, the tip text replaces the list. In every other case the
        // list is shown and the tip is hidden.
        if (isDisabled) {
            val value = value
            if (value.isNullOrEmpty()) {
                recyclerView.visibility = View.GONE
                tvTip.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                tvTip.visibility = View.GONE
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            tvTip.visibility = View.GONE
        }

        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView.adapter = adapter
        // Only FaradayMedia entries are removed, so an add tile at position 0 stays and the
        // current value is appended after it. When value is null, the adapter keeps its existing
        // items.
        value?.let { list ->
            adapter.run {
                data.removeAll { it is FaradayMedia }
                notifyDataSetChanged()
                addAll(list)
            }
        }
    }

    fun pickImage() {
        if(isDisabled) return
        // Counts only media, so the add tile is not included.
        val size = adapter.data.filterIsInstance<FaradayMedia>().size
        if (size >= maxImageSize) {
            showError("最多添加${maxImageSize}张照片")
            return
        }
        // The picker gets only the remaining slots. For example, with a limit of 25 and 20 present
        // it gets 5. Each returned path becomes a local image and is appended to the existing
        // value rather than replacing it.
        context.showPickMediaPopup(maxImageSize - size) {
            val newMedia = it.map { path -> FaradayMedia.Image.local(null, path) }
            val result = mutableListOf<FaradayMedia>()
            value?.let { list -> result.addAll(list) }
            result.addAll(newMedia)
            value = result
        }
    }

    fun showBigImage(position: Int) {
        val medias = adapter.data.filterIsInstance<FaradayMedia>()
        if (medias.isEmpty()) return
        // A disabled element has no add tile, so the adapter position already equals the media
        // index.
        if (isDisabled) {
            MediaChannel.previewImage(context, medias, position)
            return
        }
        // When editable, adapter position 0 is the add item, so indexes are shifted by one
        MediaChannel.previewImage(context, medias, position - 1) { index, media ->
            adapter.update(index + 1, media)
            value = adapter.data.filterIsInstance<FaradayMedia>()
        }
    }

    fun removeImage(position: Int) {
        // The position is an adapter position, so the add tile offset is already included. value
        // is then rebuilt from the media that remain.
        adapter.remove(position)
        value = adapter.data.filterIsInstance<FaradayMedia>()
    }
}
