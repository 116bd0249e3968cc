/*
 * Renders one filter option per row, showing the String half of each Pair. Checked entries are
 * marked with the theme primary color and fake bold text; the Int half is not read here.
 */
package com.brarato.modules.filtermenu.ui.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.models.ListEntity

class FilterTimeAdapter(data: List<ListEntity<Pair<Int, String>>>) : BaseQuickAdapter<ListEntity<Pair<Int, String>>, BaseViewHolder>(R.layout.item_filter, data) {

    override fun convert(helper: BaseViewHolder, item: ListEntity<Pair<Int, String>>) {
        val tv = helper.getView<TextView>(R.id.tv_content)
        // When data is null the TextView is given a null text and shows nothing.
        tv.text = item.data?.second
        tv.setTextColor(if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontDark))
        tv.paint.isFakeBoldText = item.isChecked
    }
}
