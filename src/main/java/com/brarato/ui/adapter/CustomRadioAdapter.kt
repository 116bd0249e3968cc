/*
 * Renders each Radio as a small label whose outline and text color reflect whether it is checked.
 * A mode value can drop the checked styling from the background. The three outline drawables are
 * built lazily, once per adapter, and reused for every row. convert picks one of them from type
 * and isChecked.
 */
package com.brarato.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.findColor
import com.brarato.ui.widget.Radio

class CustomRadioAdapter(data: List<Radio>) :
        BaseQuickAdapter<Radio, BaseViewHolder>(R.layout.item_select_menu, data) {
    private val shapeThemeDrawable by lazy {
        ResourceUtil.createShapeDrawable(
                cornerRadius = 2f,
                strokeWidth = 1f,
                strokeColor = ThemeCache.primary
        )
    }
    private val shapeGreyDrawable by lazy {
        ResourceUtil.createShapeDrawable(
                cornerRadius = 2f,
                strokeWidth = 1f,
                fillColor = findColor(R.color.background06)
        )
    }
    private val shapeNormalDrawable by lazy {
        ResourceUtil.createShapeDrawable(
                cornerRadius = 2f,
                strokeWidth = 1f
        )
    }

    /**
     * Only the value 2 is treated specially; any other value gives checked-dependent backgrounds.
     */
    private var type = 1

    /**
     * Only stores the mode, so rows that are already bound keep their look until the list binds
     * them again.
     */
    fun setType(type: Int) {
        this.type = type
    }

    override fun convert(helper: BaseViewHolder, item: Radio) {
        val textView = helper.getView<TextView>(R.id.tx_tag)
        textView.text = item.name
        // With type 2, every row gets the plain outline; otherwise checked rows get the
        // theme-colored stroke and unchecked rows get the grey fill.
        textView.background =
                if (type == 2) {
                    shapeNormalDrawable
                } else {
                    when {
                        item.isChecked -> {
                            shapeThemeDrawable
                        }
                        else -> {
                            shapeGreyDrawable
                        }
                    }
                }
        // Text color follows isChecked in both modes, so with type 2 the checked state is shown by
        // color alone.
        textView.setTextColor(
                when {
                    item.isChecked -> {
                        ThemeCache.primary
                    }
                    else -> {
                        ContextCompat.getColor(mContext, R.color.fontNormal)
                    }
                }
        )
        textView.textSize = 12f
    }

}
