/*
 * Binds occupant rows showing name and phone, blank when null, and reports a tap with the row's
 * current position through the listener given to setOnModifyListener.
 */
package com.brarato.modules.contract_tenant.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.contract_tenant.bean.FmSign

/**
 * 入住人列表: name and phone of each occupant; a tap opens the occupant for editing.
 */
class MateAdapter : BaseQuickAdapter<FmSign, BaseViewHolder>(R.layout.item_mate) {

    private var onModify: ((Int, FmSign) -> Unit)? = null

    fun setOnModifyListener(onModify: (Int, FmSign) -> Unit) {
        this.onModify = onModify
    }

    override fun convert(helper: BaseViewHolder, item: FmSign) {
        helper.setText(R.id.nameTxt, item.firstName ?: "")
            .setText(R.id.phoneTxt, item.mobilePhone ?: "")
        helper.itemView.setOnClickListener {
            // The position is looked up at tap time rather than captured in convert, so it follows
            // later inserts and removals; an item no longer in data gives -1 and the tap is
            // ignored.
            val position = data.indexOf(item)
            if (position >= 0) onModify?.invoke(position, item)
        }
    }
}
