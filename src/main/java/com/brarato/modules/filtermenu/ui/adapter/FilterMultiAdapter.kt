/*
 * Shows multi-select filter options as fixed-width chips, four to a row. convert labels each chip
 * via optionToString, or toString when none is given, and styles it from isChecked: bold
 * primary-colored text with the stroked drawable, or normal text with the filled drawable. Both
 * drawables are built once and reused for every chip.
 */
package com.brarato.modules.filtermenu.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.screenWidth
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class FilterMultiAdapter<T>(
    data: List<ListEntity<T>>,
    private val optionToString: Convert<T, String>? = null
) :
    BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_filter_multi, data) {


    /**
     * Shared by every checked chip, stroked in the theme primary color.
     */
    private val shapeThemeDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(
            strokeColor = ThemeCache.primary,
            cornerRadius = 2f,
            strokeWidth = 1f
        )
    }


    private val shapeNormalDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(
            fillColor = ContextCompat.getColor(mContext, R.color.background),
            cornerRadius = 2f,
            strokeWidth = 1f
        )
    }

    //一行显示多少个
    private val count = 4

    //item宽度
    private val itemWith by lazy {
        (screenWidth() - 16.getDp() * 2 - 10.getDp() * (count - 1)) / count
    }

    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        val view = helper.getView<TextView>(R.id.tv_content)
        // When data is null, the recycled view keeps the text and style it last had.
        item.data?.let { data ->
            view.text = optionToString?.apply(data) ?: data.toString()
            view.paint.isFakeBoldText = item.isChecked
            view.setTextColor(
                if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(
                    mContext,
                    R.color.fontNormal
                )
            )
            view.background = if (item.isChecked) shapeThemeDrawable else shapeNormalDrawable
            // This cast fails unless the RecyclerView uses a GridLayoutManager.
            val params = view.layoutParams as GridLayoutManager.LayoutParams
            // itemWith takes two 16dp side paddings and three 10dp gaps off the screen width, then
            // divides by four. For example, with 16dp = 48px and 10dp = 30px on a 1080px screen:
            // (1080 - 96 - 90) / 4 = 223.
            params.width = itemWith
            // Positions 0 to 3 form the first row and get no top margin. Later rows sit 10dp below
            // the row above.
            params.setMargins(
                0, if (helper.layoutPosition > (count - 1)) 10.getDp() else 0, 0, 0
            )
            view.layoutParams = params
        }
    }
}
