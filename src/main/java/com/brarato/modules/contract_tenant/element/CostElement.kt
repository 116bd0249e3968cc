/*
 * Edits a list of CostItem entries. Each entry is drawn as a CostItemView with delete and
 * name-picker actions, and an add button opens CostItemPicker on a new item. The channel and
 * short-term flags decide which cycles a fee may use. fixCycle pulls a fee back into that set when
 * a flag changes or an item is picked. Every change goes out through onValueChange.
 */
package com.brarato.modules.contract_tenant.element

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.modules.contract_tenant.view.CostItemPicker
import com.brarato.modules.contract_tenant.view.CostItemView
import com.brarato.service.entity.response.PreferencesResponse

/**
 * 其他费用: extra deposits and added fees, each with its amount. A contract signed through a
 * channel pays its fees with the rent, a short-term one pays them at once.
 */
class CostElement(tag: String) : Element<List<CostItem>>(tag, R.layout.element_cost) {

    private var hasChannel = false
    private var shortTerm = false
    private var onValueChange: ((List<CostItem>) -> Unit)? = null

    fun setChannel(hasChannel: Boolean) = apply {
        this.hasChannel = hasChannel
        // Only fees (type 1) carry a cycle, so deposits are left alone; reload redraws the rows.
        value?.filter { it.type == 1 }?.forEach { fixCycle(it) }
        reload()
    }

    fun setShortTerm(shortTerm: Boolean) = apply {
        this.shortTerm = shortTerm
        value?.filter { it.type == 1 }?.forEach { fixCycle(it) }
        reload()
    }

    fun onValueChange(onValueChange: (List<CostItem>) -> Unit) = apply { this.onValueChange = onValueChange }

    /** The cycles a fee may be paid in. */
    private fun cycles(): List<PreferencesResponse.CycleListBean> = when {
        // The channel flag wins over short term: when both are set, only cycle 13 is offered.
        hasChannel -> listOf(cycle(13, "随租金付"))
        shortTerm -> listOf(cycle(14, "一次付清"))
        else -> ContractPrefs().getCycleOptions(false)
    }

    private fun cycle(id: Int, name: String) = PreferencesResponse.CycleListBean().apply {
        this.id = id
        this.name = name
    }

    private fun fixCycle(item: CostItem) {
        val allowed = cycles()
        // An item whose cycle is not allowed takes the first allowed cycle, and an empty list sets
        // both fields to null. For example, once a channel is set, a fee with any cycleId other
        // than 13 becomes 13 with its name.
        if (allowed.none { it.id == item.cycleId }) {
            item.cycleId = allowed.firstOrNull()?.id
            item.cycleName = allowed.firstOrNull()?.name
        }
    }

    private fun changed() {
        val items = value ?: emptyList()
        // Assigning a fresh copy sets the value again after the picker edited an item in place;
        // the callback gets the previous list object, which holds the same items.
        value = ArrayList(items)
        onValueChange?.invoke(items)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val costList = helper.itemView.findViewById<LinearLayout>(R.id.costList)
        costList.removeAllViews()
        value?.forEach { item ->
            val view = CostItemView(context)
            view.setItem(item)
            view.setOnValueChange { onValueChange?.invoke(value ?: emptyList()) }
            view.setOnDeleteClickListener {
                // Removal matches by identity, so another item with equal contents stays in the
                // list.
                value = value?.filter { it !== item }
                onValueChange?.invoke(value ?: emptyList())
            }
            view.setOnNameClickListener {
                CostItemPicker(context, cycles(), item).show { fixCycle(it); changed() }
            }
            costList.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        helper.itemView.findViewById<TextView>(R.id.addBtn).setOnClickListener {
            if (isDisabled) return@setOnClickListener
            CostItemPicker(context, cycles(), CostItem()).show {
                if (it.type == 1) fixCycle(it)
                value = (value ?: emptyList()) + it
                onValueChange?.invoke(value ?: emptyList())
            }
        }
    }
}
