/*
 * Binds a list of selected images plus an add button, picking each item's layout from its type.
 * Add items get no binding, while image items get rounded corners and have their image loaded into
 * the preview view.
 */
package com.brarato.ui.form

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setCorner
import com.brarato.ui.form.model.ImageSelectItem

/**
 * Description:图片选择适配器
 */
class ImageSelectorAdapter : BaseMultiItemQuickAdapter<ImageSelectItem, BaseViewHolder>(mutableListOf()) {
    override fun convert(helper: BaseViewHolder, item: ImageSelectItem) {
        if (item.isAddItem) {
            return
        }
        helper.getView<ImageView>(R.id.preview_image).run {
            setCorner(this, 2f)
            item.image.loadTo(this)
        }
    }

    init {
        // 2: 添加按钮, 1: 图片
        addItemType(2, R.layout.element_item_select_add)
        addItemType(1, R.layout.elelment_item_select_image)
    }
}
