/*
 * Binds each AccountItem to a list row showing its type description, rental period and amount.
 * Deleting removes the item from the adapter's own data list in place, and tapping the row content
 * passes the item to a new EditAccountItemFragment started from the hosting fragment.
 */
package com.brarato.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.format
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.fragment.account.EditAccountItemFragment
import com.brarato.ui.fragment.account.bean.AccountItem

class AccountsAdapter(
        private val baseMyFragment: BaseMyFragment,
        layoutId: Int,
        data: List<AccountItem>) : BaseQuickAdapter<AccountItem, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder, item: AccountItem) {

        val accountImpl = item.type
        helper.setText(R.id.tx_type_name, accountImpl?.description)
        helper.getView<TextView>(R.id.tx_rent_time).apply {
            val startDate = item.rentDate?.startDate
            val endDate = item.rentDate?.endDate
            // A range is shown only when both ends are present; if either is missing, the row
            // shows the fixed no-period text.
            if (startDate != null && endDate != null) {
                text = "${format(startDate)} - ${format(endDate)}"
            } else {
                text = "无周期"
            }
        }
        // A null amount leaves the field blank; otherwise it is prefixed, so an amount of 200
        // shows as ¥200.
        helper.setText(com.brarato.yiguanjia.R.id.tx_amount, if (item.amount == null) "" else "¥${item.amount}")
        helper.getView<TextView>(R.id.right_delete).setOnClickListener {
            data.remove(item)
            notifyDataSetChanged()
        }
        helper.getView<View>(com.printer.R.id.content).setOnClickListener {
            baseMyFragment.start(EditAccountItemFragment.newInstance(bundleOf("accountItem" to item)))
        }
    }

}
