package com.brarato.modules.estate

import com.brarato.R
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Estates under their index letters; a tap on an estate (not on a letter) goes to the click action.
 */
class EstateAdapter : BaseSectionQuickAdapter<IndexSection, BaseViewHolder>(R.layout.item_estate, R.layout.item_estate_header, null) {

    fun setOnItemClick(action: (Estate) -> Unit) {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            if (item != null && !item.isHeader) action(item.t)
        }
    }

    override fun convertHead(helper: BaseViewHolder, item: IndexSection) {
        helper.setText(R.id.headerTxt, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: IndexSection) {
        helper.setText(R.id.nameTxt, item.t.name)
    }
}
