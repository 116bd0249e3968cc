/*
 * Binds grid filter options to a text cell. Checked options get the theme color, bold text and a
 * theme background, and unchecked ones get the normal font color and a plain background. Both
 * backgrounds are created lazily once and shared by every cell in that state.
 */
package com.brarato.filter.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.filter.R
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

internal class FilterGridListAdapter<T>(data: List<ListEntity<T>>,
                                        private val optionToString: Convert<T, String>?) :
        BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_grid_list_filter_layout, data) {

    /**
     * ThemeCache.primary is read on first use and then kept for the adapter's lifetime.
     */
    private val shapeThemeDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(null,
                null,
                2f,
                1f,
                ThemeCache.primary)
    }

    private val shapeNormalDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(null,
                null,
                2f,
                null,
                Color.TRANSPARENT,
                ContextCompat.getColor(mContext, R.color.background))
    }

    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        val content = helper.getView<TextView>(R.id.tv_content)
        // Entries with null data are not bound, so their cell keeps its previous look.
        item.data?.let {
            // Falls back to toString when no converter is given.
            content.text = optionToString?.apply(it) ?: it.toString()
            content.paint.isFakeBoldText = item.isChecked
            content.setTextColor(if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontNormal))
            content.background = if (item.isChecked) {
                shapeThemeDrawable
            } else {
                shapeNormalDrawable
            }
        }
    }
}
