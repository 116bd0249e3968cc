/*
 * Binds list filter options to a text row, showing checked rows in the theme color and bold.
 */
package com.brarato.filter.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.R
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

internal class FilterListAdapter<T>(data: List<ListEntity<T>>,
                                    private val optionToString: Convert<T, String>?,
                                    private val isNeedAll: Boolean) :
        BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_list_filter_layout, data) {


    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        helper.getView<TextView>(R.id.txt_content).also {

            // When isNeedAll is set, an entry with null data stands for the no-restriction choice
            // and gets a fixed label; without isNeedAll a null entry keeps its old text.
            if (isNeedAll && item.data == null) {
                it.text = "不限"
            } else {
                item.data?.let { option ->
                    it.text = optionToString?.apply(option) ?: option.toString()
                }
            }

            // Color and bold are set for every entry, including the null one.
            it.setTextColor(if (item.isChecked) {
                ThemeCache.primary
            } else {
                ContextCompat.getColor(mContext, R.color.fontDark)
            })

            it.paint.isFakeBoldText = item.isChecked
        }


    }
}
