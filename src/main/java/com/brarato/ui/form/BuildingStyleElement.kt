/*
 * Collects one building style entry in a BuildingStyle value: a name, a decimal floor area and a
 * capped list of photos. convert binds the layout, copies the value into the two EditTexts and the
 * image grid, and listens for focus loss so typed text is written back through setHouseStyleName
 * and setHouseSpace. Those setters call reload when a field changes. When the element is enabled,
 * the grid's first cell is an add button, and picking, previewing and removing images keep the
 * adapter and value.preImages in step. Subscriptions live in disposeBag, which is cleared on each
 * bind and disposed in onDestroy.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.jakewharton.rxbinding2.view.RxView
import com.dordaza.adapter.BaseAdapter
import com.dordaza.adapter.XAdapter
import com.dordaza.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.ui.form.model.BuildingStyle
import com.brarato.utils.showPickMediaPopup

import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia

import io.reactivex.disposables.CompositeDisposable

/**
 * Instances come only from createInstance; houseStyleNum is formatted into the title text.
 */
class BuildingStyleElement private constructor(tag: String, private val houseStyleNum: Int) : Element<BuildingStyle>(tag) {

    /**
     * Read in convert to allow or block the left swipe that reveals the delete button, so
     * setCanDelete must be called before binding.
     */
    private var isCanDelete = true

    /**
     * Kept from the last convert so clearFocus and the add button can reach the fields; both are
     * null before the first bind.
     */
    var ediHouseStyleName: EditText? = null
    var ediHouseSpace: EditText? = null

    private val disposeBag = CompositeDisposable()

    /**
     * Cap checked in pickImage; the picker is offered the remaining slots, e.g. 4 existing photos
     * leave 2.
     */
    private var maxCount = 6

    /**
     * Built once on first access, so isDisabled is read only then. When enabled, the add item is
     * added first, so adapter position 0 is the add cell and every image sits one position later.
     */
    private val adapter: XAdapter by lazy {
        adapter {
            if (!isDisabled) {
                //  可编辑时显示添加图片按钮
                addType<Any>(R.layout.element_item_select_add) { holder, _ ->
                    holder.itemView.setOnClickListener {
                        // 清除焦点数据兼容
                        setHouseStyleName(ediHouseStyleName?.text?.toString())
                        setHouseSpace(ediHouseSpace?.text?.toString())
                        pickImage()
                    }
                }
                add(Any())
            }

            addType<FaradayMedia>(R.layout.element_item_select_image) { holder, item ->
                holder.containerView?.findViewById<ImageView>(R.id.preview_image)!!.apply {
                    setCorner(2F)
                    item.loadTo(this)
                    // bindingAdapterPosition is read at click time, so it is still correct after
                    // earlier items were removed.
                    setOnClickListener { showBigImage(holder.bindingAdapterPosition) }
                }

                holder.containerView?.findViewById<ImageView>(R.id.remove_btn)!!.apply {
                    setVisible(!isDisabled)
                    setOnClickListener { removeImage(holder.bindingAdapterPosition) }
                }
            }
        }
    }

    init {
        setLayoutId(R.layout.element_building_style)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.tx_house_style_title, context.getString(R.string.format_house_num).format(houseStyleNum))

        val recyclerView = helper.getView<RecyclerView>(com.brarato.yiguanjia.R.id.recyclerView)
        val swipeMenuLayout = helper.getView<EasySwipeMenuLayout>(R.id.easymenu)
        val edi_house_style_name = helper.getView<EditText>(R.id.edit_house_style_name).also { ediHouseStyleName = it }
        val edi_house_space = helper.getView<EditText>(R.id.edit_house_space).also { ediHouseSpace = it }

        edi_house_style_name.setCursorThemeColor()
        edi_house_space.setCursorThemeColor()

        edi_house_space.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL


        swipeMenuLayout.setCanLeftSwipe(isCanDelete)

        // 滑动的时候无法拿到输入框的焦点 , 需要监听输入框的焦点
        disposeBag.clear()
        // Clearing first stops subscriptions from an earlier bind from piling up. skipInitialValue
        // drops the focus state emitted on subscribe, so only a real loss of focus writes back.
        // The empty error handler swallows stream errors.
        RxView.focusChanges(edi_house_space).skipInitialValue().subscribe({ hasFocus ->
            if (!hasFocus) {
                try {
                    setHouseStyleName(edi_house_style_name.text.toString())
                    setHouseSpace(edi_house_space.text.toString())
                } catch (e: Exception) {
                    // On failure the space is reset to null rather than left at its old value.
                    LogUtil.e("Form", e.localizedMessage)
                    setHouseSpace(null)
                }
            }
        }) {}.also { disposeBag.add(it) }
        // 滑动事件时需要在切换焦点时拿到最新值
        RxView.focusChanges(edi_house_style_name).skipInitialValue().subscribe({ hasFocus ->
            if (!hasFocus) {
                try {
                    setHouseStyleName(edi_house_style_name.text.toString())
                    setHouseSpace(edi_house_space.text.toString())
                } catch (e: Exception) {
                    LogUtil.e("Form", e.localizedMessage)
                    // Here the name, not the space, is reset on failure.
                    setHouseStyleName(null)
                }
            }
        }) {}.also { disposeBag.add(it) }


        recyclerView.adapter = adapter


        helper.getView<TextView>(R.id.delete).setOnClickListener {
            delete()
        }

        // The text fields are overwritten and every FaradayMedia item is removed, leaving only the
        // add cell. preImages are then re-added, so the grid mirrors the value on each bind.
        value?.let {
            edi_house_style_name.setText(it.name)
            edi_house_space.setText(it.space?.toString())

            adapter.let { adapter ->
                adapter.data.removeAll { it is FaradayMedia }
                adapter.notifyDataSetChanged()
            }
            adapter.addAll(it.preImages.orEmpty())
        }
    }


    private fun delete() {
        // Only the positive button removes this element from its form; cancelling does nothing.
        MaterialDialog.Builder(context)
            .title("提示")
            .content("确定删除？")
            .negativeColor(Color.GRAY)
            .positiveColor(ThemeCache.primary)
            .positiveText("确定")
            .onPositive { _, _ -> form?.deleteFormElement(this) }
            .negativeText("取消")
            .show()
    }

    internal fun pickImage() {
        // A missing value or image list counts as 0 photos.
        if ((value?.preImages?.size ?: 0) >= maxCount) {
            showError("最多添加${maxCount}张照片")
        } else {
            context.showPickMediaPopup(maxCount - (value?.preImages?.size
                    ?: 0), callback = { pathList -> setHouseImages(pathList.map { FaradayMedia.Image.local(null, it) }) })

        }
    }

    /**
     * position is an adapter position. When disabled there is no add cell, so it matches the
     * images index. When enabled it is shifted down by one, e.g. adapter position 3 previews image
     * 2. The callback index is an image index and is shifted back up by one for the adapter, then
     * preImages is rebuilt from the adapter.
     */
    internal fun showBigImage(position: Int) {
        val images = adapter.data.filterIsInstance<FaradayMedia>()

        if (images.isEmpty()) return

        // 不可选图片查看
        if (isDisabled) {
            MediaChannel.previewImage(context, images, position)

        } else {
            MediaChannel.previewImage(context, images,
                    // 有添加按钮时位置需要 -1
                    position - 1,
                    callback = { index, action ->
                        // 有添加按钮时需要 +1
                        adapter.update(index + 1, action)
                        val resultImages = adapter.data.filterIsInstance<FaradayMedia>()
                        value?.preImages = resultImages.toMutableList()
                        reload()
                    })

        }
    }


    /**
     * position already includes the add cell offset, so it is used as is; preImages is then
     * rebuilt from what remains in the adapter.
     */
    internal fun removeImage(position: Int) {
        adapter.remove(position)
        val resultImages = adapter.data.filterIsInstance<FaradayMedia>()
        value?.preImages = resultImages.toMutableList()
        reload()
    }

    /**
     * Appends the picked images after the existing ones. An empty pick is ignored. With no value
     * yet, a new BuildingStyle is made from the images alone.
     */
    private fun setHouseImages(images: List<FaradayMedia>) {

        if (images.isEmpty()) {
            return
        }

        if (value == null) {
            value = BuildingStyle(images = images)
        } else {
            val preImages = mutableListOf<FaradayMedia>()
            preImages.addAll(value?.preImages ?: listOf())
            preImages.addAll(images)

            value?.preImages = preImages
            reload()
        }
    }


    fun setCanDelete(canDelete: Boolean): BuildingStyleElement {
        isCanDelete = canDelete
        return this
    }

    /**
     * Creates the value when absent; otherwise reload runs only when the name differs, so writing
     * back unchanged text does nothing.
     */
    internal fun setHouseStyleName(name: String?) {
        if (value == null) {
            value = BuildingStyle(name = name)
        } else if (name != value!!.name) {
            value?.name = name
            reload()
        }
    }

    internal fun setHouseSpace(space: String?) {
        // Unparseable text such as "1.2.3" is logged and treated as null, and null input also
        // gives null. So clearing the field or mistyping both store a null space.
        var floatSpace: Float? = null
        space?.let {
            try {
                floatSpace = it.toFloat()
            } catch (e: Exception) {
                // 数字格式错误
                LogUtil.w("Form", e.localizedMessage)
            }
        }

        if (value == null) {
            value = BuildingStyle(space = floatSpace)
        } else if (floatSpace != value?.space) {// 值不相等才更新
            value!!.space = floatSpace
            reload()
        }
    }


    /**
     * Clearing focus from a focused field makes its focus listener fire and write the current text
     * into the value.
     */
    override fun clearFocus() {
        ediHouseStyleName?.clearFocus()
        ediHouseSpace?.clearFocus()
    }


    override fun onDestroy() {
        super.onDestroy()
        // A disposed CompositeDisposable disposes anything added to it later, so subscriptions
        // from a later convert would end at once.
        disposeBag.dispose()
    }

    companion object {

        /**
         * The only way to build the element, since the constructor is private.
         */
        fun createInstance(tag: String, houseStyleNum: Int): BuildingStyleElement {
            return BuildingStyleElement(tag, houseStyleNum)
        }
    }
}
